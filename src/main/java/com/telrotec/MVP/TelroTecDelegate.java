package com.telrotec.MVP;

import android.view.View;

/**
 * Callbacks a TelroTec widget reports through; implementations receive the ready view or a bare
 * failure signal.
 */
public interface TelroTecDelegate {

	public void fanXPIsReady(View vista);
    public void didFail();
}
