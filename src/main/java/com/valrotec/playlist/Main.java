/*
 * Lets the user walk the course folder tree built by Home and, in a folder with no subfolders,
 * lists the videos from the playlist file that belong there. A Stack of Files tracks the path:
 * make_buttons shows subfolder buttons or hands over to make_videos, and Back or Up pops one
 * level. Tapping a video opens Player with its web link, either at once or, when an interstitial
 * is loaded, after that ad closes, as decided by failedLoad. A background thread fetches a list of
 * addresses that a Handler cycles through a banner WebView.
 */
package com.valrotec.playlist;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class Main extends Activity {
    /**
     * Static and rewritten by make_videos to the folder now shown.
     */
    public static String loca;
    /**
     * Cleared in onDestroy so that the next Main builds a new thread.
     */
    public static Thread thd;
    /**
     * Index into the fetched address list, wrapped back to 0 by the rotation task.
     */
    public static int webcount;
    private List<File> buts=new ArrayList<>();
    private LinearLayout layout;
    /**
     * The bottom entry is the root folder from "loc" and the top is the folder shown; size 1 means
     * the root.
     */
    private Stack<File> stack= new Stack<>();
    private AdView mAdView;
    /**
     * The root folder path, never changed after onCreate; make_videos uses it as the prefix of
     * each line's folder.
     */
    private String fixed;
    private InterstitialAd mInterstitialAd;
    private ActionBar actionBar;
    private String list;
    /**
     * Link of the last tapped video, read by open().
     */
    private String finalLine;
    /**
     * Stays true until an interstitial loads; closing or failing sets it back to true.
     */
    private boolean failedLoad=true;
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select);
        Intent intent = getIntent();
        loca = intent.getStringExtra("loc");
        // Rebuilt the same way as Home.list, so both refer to the same playlist file.
        list=this.getExternalFilesDir(null)+"/"+Home.getName(getResources().getString(R.string.list));
        layout = findViewById(R.id.lin);
        fixed = loca;
         actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        File lo = new File(loca);
        stack.push(lo);
        try {
            // A missing root makes listFiles return null and the sort throw; the catch then toasts
            // and closes the screen.
            make_buttons(lo);
            final WebView banner = findViewById(R.id.bot);
            banner.getSettings().setLoadWithOverviewMode(true);
            banner.getSettings().setUseWideViewPort(true);
            banner.setVisibility(View.GONE);
            // 0xFFFFFF has a zero alpha byte, so the background is transparent.
            banner.setBackgroundColor(0xFFFFFF);
            mAdView = findViewById(R.id.adView);
            mAdView.loadAd(new AdRequest.Builder().build());
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mAdView.loadAd(new AdRequest.Builder().build());
                }
            });
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.inter));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            // Closing the interstitial is the path that opens the player when the ad was shown.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    failedLoad=true;
                    mAdView.loadAd(new AdRequest.Builder().build());
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    open();
                }

                @Override
                public void onAdClicked() {
                    mAdView.loadAd(new AdRequest.Builder().build());
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    failedLoad=true;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    failedLoad=false;
                }
            });
            // The fetch runs off the main thread because Android forbids network I/O there; the
            // result comes back through runOnUiThread.
            if(thd==null){thd=new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<String> t=getTextFromWeb(Main.this.getResources().getString(R.string.site));
                    Main.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           webcount=0;
                           // A null result (fetch failed), an empty list or a closed screen all hide
                           // and destroy the WebView.
                           if(t!=null)  if(t.size()!=0 && !isDestroyed()){
                               banner.setVisibility(View.VISIBLE);
                               // cycle through the fetched addresses every 5 seconds
                               handler.postDelayed(new Runnable() {
                                   @Override
                                   public void run() {
                                       // With 3 addresses the loads go 0, 1, 2, 0, and so on.
                                       if(webcount==t.size()) webcount=0;
                                       banner.loadUrl(t.get(webcount));
                                       webcount++;
                                       // The task reschedules itself until onDestroy removes the
                                       // handler's callbacks.
                                       handler.postDelayed(this,5000);
                                   }
                               },0);
                           } else {banner.destroy(); banner.setVisibility(View.GONE);}
                           else {banner.destroy(); banner.setVisibility(View.GONE);}
                        }
                    });
                }
            });}
            thd.start();
        } catch (Exception e) {
            toast("Error Server Unreachable. Try Again later");
            e.printStackTrace();
            finish();
        }

    }

    /**
     * Returns each line of the response body, an empty list for an empty body, and null on any
     * exception.
     */
    public List<String> getTextFromWeb(String url) {
        List<String> tok=new ArrayList<>();
        String line;
        InputStream is=null;
        try {
            URLConnection urlConnection = new URL(url).openConnection();
            is = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            while((line= bufferedReader.readLine())!=null){
                tok.add(line);
            }

        is.close();
        } catch (Exception e) {
            e.printStackTrace();
            try{if(is!=null)is.close();}catch(IOException ignored){}
            return null;
        }
        return tok;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // action bar up button: go back one level
            onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only subdirectories become buttons; when none exist, the folder is treated as a leaf and its
     * videos are listed instead.
     */
    public void make_buttons(File f) throws IOException {
        layout.removeAllViews();
        buts.clear();
        actionBar.setTitle(f.getName());
        File[] files = f.listFiles();
        // Files sort by their path names, so the buttons appear in name order.
        Arrays.sort(files);
        for (File tmp : files) {
            if (tmp.isDirectory()) {
                buts.add(tmp);
            }
        }
        int l = buts.size();
        if(l!=0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < l; i++) {
                // It is inflated without a parent, so its layout comes from params passed to
                // addView.
                Button b = (Button) getLayoutInflater().inflate(R.layout.but, null);
                press(buts.get(i), b);
                b.setText(buts.get(i).getName());
                layout.addView(b, params);
            }
        }else{
            make_videos();
        }
    }

    private void press(final File tmp,final Button b){
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The push comes before make_buttons so that onBackPressed can pop back to the
                // parent.
                stack.push(tmp);
                if (tmp.isDirectory()) {
                    try {
                        make_buttons(tmp);
                    } catch (Exception e) {
                        toast("Error");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void open(){
        Intent intent=new Intent(Main.this,Player.class);
        intent.putExtra("link",finalLine);
        startActivity(intent);
    }

    private void openPlayer(){
        // When no interstitial is ready (not loaded yet, failed, or shown and closed), the player
        // opens at once instead of waiting for the ad to close.
        if(failedLoad){open();
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mAdView.loadAd(new AdRequest.Builder().build());}

        // With failedLoad false the ad is shown here and onAdClosed opens the player.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mAdView.loadAd(new AdRequest.Builder().build());
        }

    }
    public void toast(String a){
        Toast.makeText(this, a, Toast.LENGTH_SHORT).show();
    }

    /**
     * Scans the whole playlist on every call and adds a row for each line whose folder equals the
     * top of the stack.
     */
    public void make_videos() throws IOException {
        LinearLayout layout=findViewById(R.id.lin);
        BufferedReader br;
        String line;
        br=new BufferedReader(new FileReader(list));
        line=br.readLine();
        while(line!=null) {
            List<String> folparts = Arrays.asList(line.split("/"));
            if(folparts.size()<5){line=br.readLine();continue;}
            // Starts at part 4 because fixed already ends in the first folder:
            // "/x/y/App/Course/v.mp4" gives fixed + "/Course".
            List<String> fold_list=folparts.subList(4,folparts.size()-1);
            StringBuilder str= new StringBuilder();
            for(String s:fold_list){
                str.append("/").append(s);
            }
            String folder= str.toString();
            folder=fixed+folder;
            // The link is the web base string plus the raw playlist line.
            final String link=getResources().getString(R.string.web)+line;
            // The static loca is rewritten to the shown folder on each pass.
            loca=stack.peek().toString();
            if(folder.equals(loca)) {
                View n=getLayoutInflater().inflate(R.layout.items, null);
                LinearLayout l=n.findViewById(R.id.customBut);
                // Depends on the items layout order: child 0 is the image, child 1 the text.
                TextView t=(TextView)l.getChildAt(1);
                ImageView i=(ImageView)l.getChildAt(0);
                // The title ends at the first dot: "intro.part1.mp4" shows as "intro".
                String title=Home.getName(line).split("\\.")[0];
                t.setText(title);
                // Thumbnails are fetched from the web base plus "/thumbs/" plus the file name and
                // ".jpg", with the logo shown until one loads.
                Glide.with(getApplicationContext()).load(getResources().getString(R.string.web)+"/thumbs/"+Home.getName(line)+".jpg").fitCenter().placeholder(R.drawable.logo).into(i);
                l.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Connectivity is checked at tap time, not when the list is built.
                        if(isNetworkAvailable()) {
                            finalLine = link;
                            openPlayer();
                        }
                        else{
                            toast("Internet No available, Connect to Internet");
                        }
                    }
                });
                layout.addView(n);

            }
            line=br.readLine();
        }
        br.close();
    }


    @Override
    public void onBackPressed() {
        // At the root the activity closes; deeper levels pop and rebuild the parent folder.
        if(stack.size()==1){super.onBackPressed();}
        else{
            try {
                stack.pop();
                make_buttons(stack.peek());
            }catch (Exception e){
                toast("Error");
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks stops the banner rotation after the screen is gone.
        thd=null;
        handler.removeCallbacksAndMessages(null);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
