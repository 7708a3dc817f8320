/*
 * Fills the client id, consumer key and consumer secret in Welvirix_Constants from one of three
 * sources, checked in this order: a properties file already stored in the app's files directory,
 * the bundled asset when no strings are passed, or exactly three passed strings, which are also
 * written to that stored file for later runs. Any other count of strings with no stored file
 * changes nothing. The service context in Welvirix_Constants must be set first, since every path
 * is built from it.
 */
package com.welvirix.storedInfo;

import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.utils.Welvirix_Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Welvirix_PropertiesManager {

	static InputStream propertiesStream;
	/**
	 * Shared by init and the three-string branch, so properties loaded by init in this process are
	 * kept and written to the stored file along with the three credentials.
	 */
	static Properties mainProperties;
	/**
	 * The stored copy's name, which differs from the bundled asset name in
	 * Welvirix_Constants.propertiesPath.
	 */
	static String propertiesFilename = "sdk.properties";

	/**
	 * Loads the stream, closes it, then copies the three credential values into
	 * Welvirix_Constants. A key missing from the file sets that value to null, not to an empty
	 * string.
	 */
	private static void init(final InputStream is) throws IOException {

		propertiesStream = is;

		mainProperties = new Properties();

		try {
			mainProperties.load(propertiesStream);
		} finally {
			// Closes the stream even when load throws; that IOException then reaches the wrapping
			// catch in getConfigurationValues.
			propertiesStream.close();
		}

		Welvirix_Constants.setClientId(mainProperties
				.getProperty(Welvirix_Constants.clientIdTag));
		Welvirix_Constants.setConsumerKey(mainProperties
				.getProperty(Welvirix_Constants.consumerKeyTag));
		Welvirix_Constants.setConsumerSecret(mainProperties
				.getProperty(Welvirix_Constants.consumerSecretTag));

	}

	public static void getConfigurationValues(final String... configStrings)
			throws Welvirix_ConfigurationErrorException {

		try {

			final String filePath = Welvirix_Constants.getServiceContext()
					.getFilesDir().getPath()
					+ "/"
					+ propertiesFilename;

			final File sdkFile = new File(filePath);

			// An existing stored file wins, so passed strings are ignored once the three-string
			// branch has written it.
			if (sdkFile.exists()) {

				init(new FileInputStream(sdkFile));
			}

			else if (configStrings.length == 0) {

				// With no strings and no stored file, the defaults come from the bundled asset
				// named by Welvirix_Constants.propertiesPath.
				init(Welvirix_Constants.getServiceContext().getAssets()
						.open(Welvirix_Constants.propertiesPath));
			}

			else if (configStrings.length == 3) {

				if (mainProperties == null) {
					mainProperties = new Properties();
				}

				mainProperties.setProperty(Welvirix_Constants.clientIdTag,
						configStrings[0]);
				mainProperties.setProperty(
						Welvirix_Constants.consumerKeyTag, configStrings[1]);
				mainProperties.setProperty(
						Welvirix_Constants.consumerSecretTag,
						configStrings[2]);

				try {

					final String outputFilePath = Welvirix_Constants
							.getServiceContext().getFilesDir().getPath()
							+ "/" + propertiesFilename;

					final File file = new File(outputFilePath);

					file.createNewFile();
					final FileOutputStream fOut = new FileOutputStream(file);

					try {
						mainProperties.store(fOut, null);
					} finally {
						fOut.close();
					}
				} catch (final FileNotFoundException e) {
					if (Welvirix_Constants.isDEBUG()) {
						e.printStackTrace();
					}
				} catch (final IOException e) {
					if (Welvirix_Constants.isDEBUG()) {
						e.printStackTrace();
					}
				}

				// These run even when writing failed above, so the values still apply for this
				// process.
				Welvirix_Constants.setClientId(configStrings[0]);
				Welvirix_Constants.setConsumerKey(configStrings[1]);
				Welvirix_Constants.setConsumerSecret(configStrings[2]);

			}

		} catch (final IOException e) {
			throw new Welvirix_ConfigurationErrorException(e.getMessage(),
					e.getStackTrace());
		}
	}

}
