/*
 * Lazily created singleton that asks MdidSdkHelper for device identifiers and stores any non-empty
 * OAID and AAID through SuperDataMan.saveAdSdkPref. getDeviceIds registers this instance as the
 * listener, and the results arrive in OnSupport.
 */
package com.tormevex.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.tormevex.base.http.SuperDataMan;

public class MiitHelper implements IIdentifierListener {

	private Context context;

	private static MiitHelper INSTANCE;

	private MiitHelper() {
	}

	public static MiitHelper getInstance() {
		if (INSTANCE == null) {
			synchronized (MiitHelper.class) {
				if (INSTANCE == null) {
					INSTANCE = new MiitHelper();
				}
			}
		}
		return INSTANCE;
	}

	@Override
	public void OnSupport(boolean b, IdSupplier idSupplier) {
		// Nothing is saved when support is reported false or no supplier is given. Empty ids are
		// skipped, so values saved earlier remain.
		if (idSupplier == null || !b) {
			return;
		}

		String oaid = idSupplier.getOAID();

		String aaid = idSupplier.getAAID();
		try {
			if (!TextUtils.isEmpty(oaid)) {
				SuperDataMan.saveAdSdkPref("ttsdk_oaid", oaid);
			}
			if (!TextUtils.isEmpty(aaid)) {
				SuperDataMan.saveAdSdkPref("ttsdk_aaid", aaid);
			}
			Log.e("dev", "ttsdk  " + oaid + "  " + aaid);
		} catch (Exception ex) {
		}

	}

	public void getDeviceIds(Context cxt) {
		if (cxt == null) {
			return;
		}

		this.context = cxt.getApplicationContext();

		try {
			// Exceptions from initialization are printed and not rethrown.
			MdidSdkHelper.InitSdk(cxt, true, this);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
