package com.zalnenia.winner.bean.learn;

import com.libs.http.bean.JsonResponseParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * Past live streams, deserialized by JsonResponseParser through xUtils; the field names must
 * match the keys in the response JSON.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class StreamPast {

    private ArrayList<StreamActivity> backActivitys;

    /** Never null: an absent list reads as empty. */
    public ArrayList<StreamActivity> getBackActivitys() {
        if (backActivitys == null) {
            backActivitys = new ArrayList<>();
        }
        return backActivitys;
    }

    public static class StreamActivity {

        private String id;
        private String name;
        private String imgCover;
        private String startedAt;
        private String updateAt;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImgCover() {
            return imgCover;
        }

        public String getStartedAt() {
            return startedAt;
        }

        public String getUpdateAt() {
            return updateAt;
        }
    }
}
