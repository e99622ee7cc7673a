/*
 * Application subclass that first runs the parent's config, analytics and push setup. It then
 * registers font files with the custom text and edit-text view classes and sets the attribution
 * library's app id. Its constructor runs after the parent's, so both static instance fields point
 * at the same object, and getInstance here returns that object typed as this subclass.
 */
package com.ixlerex;

import com.appsflyer.AppsFlyerLib;
import com.ixlerex.ui.view.RegisCondencedBoldTextView;
import com.ixlerex.ui.view.RegisItalicTextView;
import com.ixlerex.ui.view.RegisLightItalicTextView;
import com.ixlerex.ui.view.RegisMediumTextView;
import com.ixlerex.ui.view.RegisOpenSansBoldTextView;
import com.ixlerex.ui.view.RegisProfileHeaderBoldTextView;
import com.ixlerex.ui.view.RegisRegularEditText;
import com.ixlerex.ui.view.RegisRegularTextView;
import com.ixlerex.ui.view.RegisSemiBoldCheckTextView;
import com.ixlerex.ui.view.RegisSemiBoldEditText;
import com.ixlerex.ui.view.RegisSemiBoldItalicTextView;
import com.ixlerex.ui.view.RegisSemiBoldTextView;

public class SuperCutsApplication extends RegisApplication {

    private static SuperCutsApplication sInstance;

    public SuperCutsApplication() {
        sInstance = this;
    }

    public static SuperCutsApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        // Must stay first so that Config and push are ready before the subclass setup runs. Each
        // initTypeFace call below pairs one view class with a font file name.
        super.onCreate();
        RegisCondencedBoldTextView.initTypeFace(this, "FuturaStd-CondensedBold.otf");
        RegisMediumTextView.initTypeFace(this, "FuturaStd-Condensed.otf");
        RegisSemiBoldItalicTextView.initTypeFace(this, "OpenSans-SemiboldItalic.ttf");
        RegisRegularTextView.initTypeFace(this, "OpenSans-Light.ttf");
        RegisItalicTextView.initTypeFace(this, "OpenSans-Italic.ttf");
        RegisRegularTextView.initTypeFace(this, "OpenSans-Regular.ttf");
        RegisSemiBoldTextView.initTypeFace(this, "OpenSans-Semibold.ttf");
        RegisLightItalicTextView.initTypeFace(this, "OpenSans-LightItalic.ttf");
        RegisProfileHeaderBoldTextView.initTypeFace(this, "OpenSans-Semibold.ttf");
        RegisRegularEditText.initTypeFace(this, "OpenSans-Regular.ttf");
        RegisSemiBoldCheckTextView.initTypeFace(this, "OpenSans-Semibold.ttf");
        // Sets the AppsFlyer id from this app's own resource package, not com.ixlerex.R.
        AppsFlyerLib.getInstance().setAppId(getResources().getString(com.supercuts.app.R.string.af_trackingId));
        RegisOpenSansBoldTextView.initTypeFace(this, "OpenSans-Bold.ttf");
        RegisSemiBoldEditText.initTypeFace(this, "OpenSans-Semibold.ttf");


    }
}
