/*
 * Application subclass that holds state shared by the screens for the life of the process: the
 * picked photo paths, the current PDF item, the feedback helper and the ad objects. Screens reach
 * it by casting the application context. onCreate must have run before getFb, getAdRequest or
 * getInterstitial are used, since those fields are null until then.
 */
package com.drarivio.img2pdf;

import android.app.Application;
import android.os.Environment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;

/*Application*/

public class App extends Application {
    public static final String id_app = "ca-app-pub-0000000000000000~0000000000";
    public static final String id_ad_page = "ca-app-pub-0000000000000000/0000000000";
    public static final File SaveDir = new File(Environment.getExternalStorageDirectory(), "ImageToPDF");
    static App sInstance;
    private feedback fb;
    private AdRequest adRequest;
    private ArrayList<String>  photoPaths = new ArrayList<>();
    private PDFItem pdfItem = null;
    private InterstitialAd interstitial = null;

    public App(){
        // The instance is stored here, before onCreate, so sInstance is set as soon as the process
        // creates the application object.
        sInstance = this;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        fb = new feedback("com.drarivio.img2pdf",getBaseContext());
        adRequest = new AdRequest.Builder().build();

        MobileAds.initialize(getApplicationContext(), id_app);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(id_ad_page);
    }
    public ArrayList<String> getPhotoPaths(){
        // Returns the live list, not a copy, so a caller's clear and addAll change the shared
        // selection.
        return photoPaths;
    }

    public PDFItem getPdfItem(){
        return pdfItem;
    }
    public void setPdfItem(PDFItem pdf){
        pdfItem = pdf;
    }

    public feedback getFb(){
        return fb;
    }

    public AdRequest getAdRequest(){
        return adRequest;
    }
    public InterstitialAd getInterstitial(){ return interstitial; }
}
