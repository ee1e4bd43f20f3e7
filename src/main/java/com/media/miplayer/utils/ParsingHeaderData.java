package com.media.miplayer.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

    /**
     * Opens the stream once. Station details come from the icy response headers, and the current
     * track comes from the first metadata block inside the stream.
     */
    public class ParsingHeaderData {
        
        private String stName = "";
        private String stGenre = "";
        private String streamType = "";
        private String strBitrate = "";
        protected String streamUrl;
        private Map<String, String> metadata;
        private InputStream stream;
        private TrackData trackData;
        
        /**
         * Always returns a TrackData. On failure, fields keep whatever was read before it. A
         * header that is absent yields null instead of "".
         */
        public TrackData getTrackDetails(String streamUrl){
            trackData = new TrackData();
            setStreamUrl(streamUrl);
            try {
                metadata = executeToFetchData();
                if(this.metadata!=null) {
                    String streamTitle = "";
                    if (this.metadata != null && this.metadata.containsKey("StreamTitle")) {
                        streamTitle = this.metadata.get("StreamTitle");
                    }
                    if(!TextUtils.isEmpty(streamTitle)) {
                        // Splits at the first hyphen only, so "Artist - Song - Live" gives artist
                        // "Artist" and title "Song - Live".
                        if (streamTitle.contains("-")) {
                            String artistName = streamTitle.substring(0, streamTitle.indexOf("-"));
                            trackData.artist = artistName.trim();
                            String titleName = streamTitle.substring(streamTitle.indexOf("-") + 1);
                            trackData.title = titleName.trim();
                        } else {
                            trackData.title = streamTitle;
                            trackData.artist = "";
                        }
                    }
                }
                trackData.station_genre = stGenre;
                trackData.station_name = stName;
                trackData.streamType =streamType;
                trackData.streamBitrate = strBitrate;
            }catch(Exception e){
                e.printStackTrace();
            }
            
            
            return trackData;
        }
        
        private Map<String, String> executeToFetchData() throws IOException {
            Map<String, String> metadata = null;
            int metadataOffset = 0;
            Headers headers;
            try {
                // Icy-MetaData: 1 asks the server to mix metadata blocks into the audio. The
                // icy-metaint header gives the number of audio bytes between blocks.
                Request request = new Request.Builder().url(getStreamUrl()).header("Icy-MetaData", "1").build();
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                        .readTimeout(5000L, TimeUnit.MILLISECONDS).build();
                Response response = client.newCall(request).execute();
                stream = response.body().byteStream();
                headers = response.headers();
                stName = headers.get("icy-name");
                strBitrate = headers.get("icy-br");
                stGenre = headers.get("icy-genre");
                streamType = headers.get("content-type").toString();
                // If icy-metaint is missing, parseInt throws and the catch returns null metadata.
                // Header fields read before that point stay set.
                metadataOffset = Integer.parseInt(headers.get("icy-metaint"));
                if(metadataOffset==0){
                    return null;
                }
                    
                    // Read metadata
                    int b;
                    StringBuilder metaData = new StringBuilder();
                    // Stream position
                    int positionMetaInt = 0;
                    // Reading data
                    int metaDataLength = 4080; // 4080 is the max length
                    boolean inData = false;
                    // Layout: metaint audio bytes, then one length byte, then length * 16 metadata
                    // bytes. For example, metaint 16000 with length byte 2 makes the length 32,
                    // and reading stops after position 16033. Zero padding bytes are dropped.
                    while((b=stream.read())!=-1){
                        positionMetaInt++;
                        int metadataForward = metadataOffset + 1;
                        if( positionMetaInt == metadataForward ){
                            metaDataLength = b * 16;
                        }
                        int outOfBound = metadataForward + metaDataLength + 1;
                        inData = positionMetaInt > metadataForward && positionMetaInt < outOfBound;
                        if( inData && b != 0 ) {
                            metaData.append((char) b);
                        }
                        if( positionMetaInt > metadataOffset + metaDataLength ) {
                            break;
                        }
                    }
                    metadata = parsingMetadata(metaData.toString());
                
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    // Closing the body ends the live connection, which would otherwise keep
                    // streaming.
                    stream.close();
                }
            }
                return metadata;
        }
        
        /**
         * @return the streamUrl
         */
        public String getStreamUrl() {
            return streamUrl;
        }
        
        /**
         * @param streamUrl the streamUrl to set
         */
        public void setStreamUrl(String streamUrl) {
            // Drops metadata left over from the previous stream.
            this.metadata = null;
            this.streamUrl = streamUrl;
        }
        
        /**
         * Parsing the metadata string<br>
         * The parsing includes two regular expression rules:<br>
         * 1. The end of each key-value pair is identified by a ; (semicolon) so
         * the String has to be broken at every semicolon. (If there are any
         * semicolons contained in the metadata then this parser will fail.)<br>
         * 2. For each of these pieces the key and value are separated by an =
         * (equality sign) and values are contained in single quotes, and as is
         * indicated above, this means that strings with = and ' characters are
         * likely to break the parser!!<br>
         *
         * @param s the string to parse
         * @return map/key value pair<strong>
         *         [ map&lt;String(metadata attr name),
         *         String(metadata attr value) ] </strong>
         */
        public static Map<String, String> parsingMetadata(String s) {
            Map<String, String> metainfo = new HashMap<>();
            String[] data = s.split(";");
            // A segment must be wholly key='value' with a letters-only key. For example,
            // StreamTitle='A - B' gives key StreamTitle and value A - B. Segments that do not
            // match are skipped, and empty input gives an empty map.
            Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'([^\\']*)\\'$");
            Matcher m;
            
            for (int i = 0; i < data.length; i++) {
                m = p.matcher(data[i]);
                if (m.find()) {
                    metainfo.put(m.group(1), m.group(2));
                }
            }
            return metainfo;
        }
        
        public class TrackData{
            
            public String artist = "";
            public String title = "";
            public String station_name = "";
            public String station_genre = "";
            public String streamType = "";
            public String streamBitrate = "";
        }
        
        
    }
