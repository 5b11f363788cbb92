/*
 * Parses a video item, or a list of them, from feed JSON into a bean that keeps the raw object
 * next to the extracted fields. from(JSONObject) requires videoId, title and description, and
 * treats every other key as optional with an empty or zero default. Category keys are read as
 * longs into a LongSparseArray. The array form skips entries that fail to parse, and toString()
 * returns the raw JSON.
 */
package com.cs.bd.infoflow.sdk.core.bean;

import android.support.v4.util.LongSparseArray;

import com.cs.bd.infoflow.sdk.core.util.AdImageSelector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFlow {

    public static final String TAG = "VideoFlow";

    private String videoId;
    private String title;
    private String description;
    private String imageUrl;
    private String videoUrl;
    private String lang;
    private long videoDuration;

    private LongSparseArray<String> videoCategory; // 分类id

    private long publishedTime;// 发布时间戳

    private String author;// 作者
    private int likeCount;// 喜欢人数
    private int fileFormat;

    /**
     * Kept so that getRawJson() and toString() give back exactly the object that was parsed;
     * toString() throws if the object was constructed with null.
     */
    private final JSONObject mRawJson;// 原始json

    public JSONObject getRawJson() {
        return mRawJson;
    }

    public VideoFlow(JSONObject raw) {
        mRawJson = raw;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public LongSparseArray<String> getVideoCategory() {
        return videoCategory;
    }

    public void setVideoCategory(LongSparseArray<String> videoCategory) {
        this.videoCategory = videoCategory;
    }

    /**
     * Returns the keys in the sparse array's ascending order. When there is no category map, it
     * returns an empty array rather than null.
     */
    public long[] getCategoryKeys() {
        int size = (videoCategory != null) ? videoCategory.size() : 0;
        long[] keys = new long[size];
        for (int i = 0; i < size; i++) {
            keys[i] = videoCategory.keyAt(i);
        }
        return keys;
    }

    public long getPublishedTime() {
        return publishedTime;
    }

    public void setPublishedTime(long publishedTime) {
        this.publishedTime = publishedTime;
    }

    public int getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(int fileFormat) {
        this.fileFormat = fileFormat;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    @Override
    public String toString() {
        return mRawJson.toString();
    }

    public static List<VideoFlow> from(JSONArray arrays) throws JSONException {
        int length = arrays.length();
        List<VideoFlow> videos = new ArrayList<>(length);

        // An element that is not an object, or that lacks a required key, throws a JSONException,
        // which is swallowed here. The result can therefore be shorter than the input; for
        // example, 5 entries with one missing its title give 4 videos.
        for (int i = 0; i < length; i++) {
            try {
                JSONObject json = arrays.getJSONObject(i);
                videos.add(from(json));
            } catch (JSONException e) {
            }
        }

        return videos;
    }

    public static VideoFlow from(String json) throws JSONException {
        return from(new JSONObject(json));
    }

    public static VideoFlow from(JSONObject json) throws JSONException {
        VideoFlow videoFlow = new VideoFlow(json);

        // getString throws a JSONException when the key is missing, which makes these three keys
        // mandatory. When a key is absent, optString gives "" and optLong/optInt give 0.
        videoFlow.videoId = json.getString("videoId");
        videoFlow.title = json.getString("title");
        videoFlow.description = json.getString("description");
        videoFlow.imageUrl = json.optString("imageUrl");
        videoFlow.videoUrl = json.optString("videoUrl");
        videoFlow.videoDuration = json.optLong("videoDuration");
        videoFlow.lang = json.optString("lang");

        JSONObject category = json.optJSONObject("videoCategory");
        if (category != null) {
            videoFlow.videoCategory = new LongSparseArray<>();
            Iterator<String> iterator = category.keys();
            // A key is skipped when AdImageSelector.parseLong returns the Long.MIN_VALUE fallback.
            // This means a real key equal to Long.MIN_VALUE is dropped too.
            while (iterator != null && iterator.hasNext()) {
                String key = iterator.next();
                long keyLong = AdImageSelector.parseLong(key, Long.MIN_VALUE);
                if (keyLong == Long.MIN_VALUE) continue;
                videoFlow.videoCategory.put(keyLong, category.getString(key));
            }
        }
        videoFlow.publishedTime = json.optLong("publishedTime");
        videoFlow.fileFormat = json.optInt("fileFormat");

        videoFlow.author = json.optString("author");
        videoFlow.likeCount = json.optInt("likeCount");

        return videoFlow;
    }
}
