/*
 * Prepares the playlist file and a matching folder tree in the app's external files directory,
 * then opens Courses. Paths come from the playlist address in R.string.list. A list downloaded on
 * an earlier run (saved as "_backup") replaces the current one, and a new download is queued for
 * the next launch. When no list file exists, the bundled asset is copied in. MakeFolders then
 * rebuilds the tree from the list's lines and calls toNext with the course folder path.
 */
package com.valrotec.playlist;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Home extends Activity
{
    /**
     * Static so that Courses can check the same file; it holds root plus the last segment of the
     * list address.
     */
    static String list;
    private int count=0;
    private String root;
    private String url;
    private long id;
    private List<String> filList=new ArrayList<String>();
    private String loca;
    private boolean slow=true;
    private String app_name;
    private Thread x;
    public void toast(String a){
        Toast.makeText(this, a, Toast.LENGTH_SHORT).show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        //external folder path
        File extStore = getExternalFilesDir(null);
        root = extStore.getAbsolutePath();
        loca = root+"/";
        url = getResources().getString(R.string.list);
        String[] b = url.split("/");
        loca = loca + b[3];
        list=root+"/"+getName(url);
        //folder location
        File f = new File(loca);
        f.mkdirs();
        // a list fetched on a previous run replaces the current one
        File backup=new File(list+"_backup");
        // The old list is deleted first so that the renamed backup takes its exact path.
        if(backup.exists()){
            File list_file=new File(list);
            list_file.delete();
            backup.renameTo(list_file);
        }
        if(isNetworkAvailable()) {
            // The download is asynchronous and lands at list + "_backup", so this run keeps using
            // the current file and the new one is swapped in on the next onCreate.
            file_download(url);
        }
        File filelist= new File(list);
        if(filelist.exists()){
            MakeFolders();
        }else{
            String FILENAME = "playlist.txt";
            try {
                InputStream fis = this.getAssets().open(FILENAME);
                // available() is taken as the full asset size, and a single read fills the buffer.
                int size = fis.available();
                byte[] buffer = new byte[size];
                fis.read(buffer);
                FileOutputStream stream = new FileOutputStream(new File(list));
                stream.write(buffer);
                fis.close();
                stream.close();
                MakeFolders();
            } catch (IOException e) {
                // Courses still opens on a copy failure; app_name is then still null, so its "loc"
                // extra is null.
                toNext();
                e.printStackTrace();
            }

        }

    }

    //Make Folders

    private void MakeFolders() {
        // The whole tree is deleted first so that folders dropped from the list disappear.
        rmdir(new File(loca));
        BufferedReader br;
        String line;
        List<File> folders=new ArrayList<>();
        try {
            br=new BufferedReader(new FileReader(list));
            line=br.readLine();
            while(line!=null) {
                folders.add(new File(root+line));
                List<String> folparts = Arrays.asList(line.split("/"));
                // A blank line or one with fewer than four path parts holds no course folder.
                if(folparts.size()<5){line=br.readLine();continue;}
                // The last part is the file name.
                filList.add(folparts.get(folparts.size() - 1));
                // Parts 3 to size-2 form the folder path: "/x/y/App/Course/v.mp4" splits into "",
                // "x", "y", "App", "Course", "v.mp4", which gives "/App/Course" and app_name
                // "App".
                List<String> fold_list=folparts.subList(3,folparts.size()-1);
                StringBuilder str= new StringBuilder();
                for(String s:fold_list){
                    str.append("/").append(s);
                }
                String fold= str.toString();
                File dir=new File(loca+"/"+fold);
                // Lines whose canonical folder would leave loca, for example through ".." parts,
                // are skipped and create nothing.
                if(isInside(new File(loca),dir)) {
                    // Each accepted line overwrites this, so the first folder of the last accepted
                    // line wins.
                    app_name=fold.split("/")[1];
                    dir.mkdirs();
                    Log.e("DIR",dir.getAbsolutePath());
                }
                line=br.readLine();
            }
            br.close();
            // Becomes an absolute path; if no line was accepted it ends in "/null".
            app_name=loca+"/"+app_name;
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // The finally block opens Courses whether the read succeeds or fails.
            toNext();
        }

    }

    /**
     * Canonical paths resolve ".." and links, and the separator check keeps "/base2" from matching
     * "/base".
     */
    private static boolean isInside(File base, File child) throws IOException {
        String b = base.getCanonicalPath();
        String c = child.getCanonicalPath();
        return c.equals(b) || c.startsWith(b + File.separator);
    }

    //Start Next Activity
    private void toNext() {
        Intent n=new Intent(Home.this,Courses.class);
        n.putExtra("loc",app_name);
        startActivity(n);
    }

    //extract file name
    public static String getName(String n){
        // Returns the text after the last "/"; split drops trailing empty parts, so "a/b/" gives
        // "b".
        String[] b=n.split("/");
        return b[b.length-1];
    }

    //Download file
    private long file_download(String fileUrl) {
        DownloadManager mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(fileUrl);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);

        // Uses Wi-Fi or mobile data, stays hidden from the downloads UI, and saves to the
        // files-directory root under the name onCreate checks for "_backup".
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE).setTitle("Important Files")
                .setVisibleInDownloadsUi(false)
                .setDestinationInExternalFilesDir(Home.this,"", getName(fileUrl)+"_backup");

        // onCreate ignores the returned download id.
        return mgr.enqueue(request);
    }

    //Delete Folder
    public void rmdir(File f) {
        // Plain files are never deleted, so a folder that still holds one stays and its failed
        // delete is printed.
        if (f.isDirectory()) {
            File[] c = f.listFiles();
            if (c != null) {
                for (int i = 0; i < c.length; i++) {
                    File child = c[i];
                    if (child.isDirectory()) {
                        rmdir(child);
                    }
                    if (!child.isFile()) {
                        child.delete();
                    }
                }
            }
            if (!f.delete()) {
                System.out.println("can't delete folder : " + f);
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only a connected active network counts; with no active network the result is false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    BroadcastReceiver onComplete;

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
