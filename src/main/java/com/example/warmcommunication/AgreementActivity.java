/*
 * Shows the agreement layout; the base activity handles everything else.
 */
package com.example.warmcommunication;

import com.dorrivex.NuanTalk.Base.BaseActivity;
import com.dorrivex.NuanTalk.R;

public class AgreementActivity extends BaseActivity {

	@Override
	public int getContentView() {
		return R.layout.agreementactivity;
	}

}
