package net.galtevan.bluelight.pro.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the published version and compares it with the version literal inside isUpdateAvailable.
 */
public class VersionChecker {

    String currentVersion = "0.0.0";
    /**
     * Stays "0.0.0" when the fetch fails, which the comparison never treats as newer.
     */
    String latestVersion = currentVersion;

    public boolean isUpdateAvailable(Context c){
        boolean result = false;

        VersionFetcher versionFetcher = new VersionFetcher("http://vendor.example/app_version/blue_light_pro.html");
        versionFetcher.start();

        try {
            // Blocks the calling thread until the fetch finishes, which the 10 s connect and read
            // timeouts bound.
            versionFetcher.join();
        } catch(Exception e){
        }
        if(!latestVersion.equals("3.0.5")){
            // Dots are stripped before comparing, so "3.0.5" becomes 305; a version like "3.1.10"
            // would give 3110 and compare as higher.
            int currentVersionInt = Integer.parseInt("3.0.5".replace(".", ""));
            try {
                int latestVersionInt = Integer.parseInt(latestVersion.replace(".", ""));

                if(latestVersionInt > currentVersionInt) result = true;
            } catch(NumberFormatException e){
                // A fetched value that is not digits and dots counts as no update.
            }
        }
        return result;
    }

    class VersionFetcher extends Thread {
        String url = "";

        VersionFetcher(String url){
            this.url = url;
        }

        public void run(){
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                boolean flag = false;
                if(conn != null){
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setUseCaches(false);
                    if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        for(;;){
                            String line = br.readLine();
                            // Reading stops at a line exactly equal to "</body>" or at the end of
                            // the stream.
                            if(line == null || line.equals("</body>")){
                                br.close();
                                break;
                            }
                            // the line following "version:" holds the published version
                            if(flag){
                                latestVersion = line;
                                flag = false;
                            }
                            if(line.equals("version:")){
                                flag = true;
                            }
                        }
                    }
                    conn.disconnect();
                }
            }
            catch(Exception e){
            }
        }
    }
}
