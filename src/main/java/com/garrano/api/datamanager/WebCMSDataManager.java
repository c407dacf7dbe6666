/*
 * Fetches content-management data over HTTP and keeps the results in one shared instance: app
 * config, message texts, images, TV channels, subscriptions, walkthrough screens and app version
 * variants. Each loader builds a URL from the values set in initParams or from the loaded config,
 * queues a GsonRequest through addToRequestQueue, stores the parsed reply in a public field and
 * reports the outcome to the delegate with a REQUEST_TAG. loadAllConfigs comes first: its reply
 * fills mConfig, which getAPIBaseUrl and the image and channel loaders read. Its second step
 * fetches the default sub-navigation title before CMS_CONFIGS is reported. The delegate must be
 * set before replies arrive, because most callbacks call it without a null check.
 */
package com.garrano.api.datamanager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrano.api.data.CMSAnnoucement;
import com.garrano.api.data.CMSAnnoucementLNK;
import com.garrano.api.data.CMSConfig;
import com.garrano.api.data.CMSImage;
import com.garrano.api.data.CMSPromoLNK;
import com.garrano.api.data.CMSWalkthrough;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Genre;
import com.garrano.api.data.Poster;
import com.garrano.api.data.Subscription;
import com.garrano.api.data.VersionVariant;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.APIUtil;
import com.garrano.api.utils.GsonRequest;
import com.garrano.api.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The s-prefixed fields and addToRequestQueue are not declared here, so they are inherited from
 * AbstractDataManager.
 */
public class WebCMSDataManager extends AbstractDataManager {

    static final String LOG_TAG = "WebCMSDataManager";

    /**
     * Raised by most load methods as they queue a request; nothing in this class reads it or sets
     * it back to zero.
     */
    public static int sNumberOfRequests = 0;
    /**
     * Counts geo-block retries that have been scheduled, checked against mConfig.geoBlockMaxRetry
     * in autoRefreshGeoBlock; it is never reset here.
     */
    public static int sNumberOfRequestsGeoBlock = 0;


    /**
     * Built eagerly when the class loads, and the constructor is private, so getInstance returns
     * this one object for the whole process.
     */
    private static volatile WebCMSDataManager sInstance = new WebCMSDataManager();

    /**
     * Set from the network by setCMSConfig, or read lazily from shared preferences by getConfig;
     * most URL builders dereference it directly.
     */
    private CMSConfig mConfig;
    /**
     * Receives finishLoadCMS for every loader; callbacks that skip the null check fail if this is
     * still unset when a reply comes in.
     */
    private WebCMSDataManagerDelegate mDelegate;
    private ContentDataManagerDelegate.GeoblockDelegate mGeoBlockDelegate;

    /**
     * These arrays start empty rather than null, so getChannelById and other readers can loop over
     * them before any load finishes; a successful reply replaces the whole array.
     */
    public Channel[] mChannels = new Channel[0];
    /**
     * Only read by getChannelById(String, boolean); this class never fills it.
     */
    public Channel[] mChannelsAdult = new Channel[0];
    public CMSPromoLNK[] mPromosLNK = new CMSPromoLNK[0];
    public CMSImage[] mImages = new CMSImage[0];
    public CMSAnnoucementLNK[] mAnnouncementsLNK = new CMSAnnoucementLNK[0];
    public CMSWalkthrough[] mWalkthroughs = new CMSWalkthrough[0];
    public Subscription[] mSubscriptions = new Subscription[0];

    /**
     * Holds the raw message JSON from loadAllMessages; resetData sets it back to null.
     */
    public JSONObject mJSONMessage;
    /**
     * Only logged by autoRefreshGeoBlock in this class.
     */
    public String mCurrentCountry = "HU";
    /**
     * Stays null until loadVersionVariants fully parses an Android entry.
     */
    public ArrayList<VersionVariant> versionVariants;

    private WebCMSDataManager() {

    }

    /**
     * Must run before any loader, since URLs are built from sCMSBaseUrl, sBrand, sLang, sDevice
     * and sImgSize, and getConfig and setCMSConfig use sContext.
     */
    public void initParams(Context context, String baseUrl, String brand, String lang, String device, String imgSize) {
        this.sContext = context;
        this.sCMSBaseUrl = baseUrl;
        this.sBrand = brand;
        this.sLang = lang;
        this.sDevice = device;
        this.sImgSize = imgSize;
    }

    /**
     * Clears only the message JSON; config, channels and the other arrays keep their current
     * values.
     */
    public void resetData() {
        mJSONMessage = null;
    }

    public static WebCMSDataManager getInstance() {
        return sInstance;
    }

    /**
     * Reads the stored config from shared preferences only while the in-memory copy is null; if
     * that read gives null, the next call tries it again.
     */
    public CMSConfig getConfig() {
        if (mConfig == null) {
            mConfig = SharedPreferencesUtil.getObjectJsonStore(sContext, CMSConfig.class);
        }
        return mConfig;
    }

    /**
     * Keeps the memory copy and the stored copy in step, so getConfig can return the last fetched
     * config after a restart.
     */
    private void setCMSConfig(CMSConfig config) {
        this.mConfig = config;
        SharedPreferencesUtil.setObjectJsonStore(sContext, config, CMSConfig.class);
    }

    public void setDelegate(WebCMSDataManagerDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    public WebCMSDataManagerDelegate getDelegate() {
        return mDelegate;
    }


    public void setmGeoBlockDelegate(ContentDataManagerDelegate.GeoblockDelegate mGeoBlockDelegate) {
        this.mGeoBlockDelegate = mGeoBlockDelegate;
    }

    /**
     * With brand "tn" the request goes to sCMSBaseUrl + "getallconfigs_app_tn.json". On success it
     * does not report; loadMyTVCatalogDefaultSubNav sends the CMS_CONFIGS result once the second
     * request ends. A failure here reports false straight away.
     */
    public void loadAllConfigs() {

        sNumberOfRequests++;
        String urlParams = "getallconfigs_app_%brand.json".replace("%brand", sBrand);
        String url = sCMSBaseUrl + urlParams;
        GsonRequest<CMSConfig> req = new GsonRequest<CMSConfig>(Request.Method.GET,
                url,
                CMSConfig.class,
                "config",
                new Response.Listener<CMSConfig>() {

                    @Override
                    public void onResponse(CMSConfig response) {
                        setCMSConfig(response);
                        //NEED TO INIT FIRST BEFORE USING THE APIURL
                        loadMyTVCatalogDefaultSubNav(response.mytvCatalogDefaultSubnavId);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        mDelegate.finishLoadCMS(false, APIConstant.REQUEST_TAG.CMS_CONFIGS);
                    }
                }
        );

        req.setLastModifiedHeader();
        // Volley dispatches higher-priority requests first, so the config fetch goes ahead of
        // others already in the queue.
        req.setPriority(Request.Priority.HIGH);

        addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.CMS_CONFIGS));
    }

    /**
     * Second step of the config load: the URL depends on the config just stored. A failure reports
     * CMS_CONFIGS as false even though the config itself was already saved.
     */
    private void loadMyTVCatalogDefaultSubNav(String uid) {

        String url = getInstance().getAPIBaseUrl() + "content/" + uid;
        GsonRequest<Genre[]> req = new GsonRequest<Genre[]>(Request.Method.GET,
                url,
                Genre[].class,
                "Content",
                new Response.Listener<Genre[]>() {

                    @Override
                    public void onResponse(Genre[] response) {
                        // An empty reply leaves the title unchanged and still reports success.
                        if (response.length > 0)
                            mConfig.mytvCatalogDefaultSubnavTitle = response[0].title;

                        mDelegate.finishLoadCMS(true, APIConstant.REQUEST_TAG.CMS_CONFIGS);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        mDelegate.finishLoadCMS(false, APIConstant.REQUEST_TAG.CMS_CONFIGS);
                    }
                }
        );

        addToRequestQueue(req, "getMyTVCatalogDefaultSubNav");
    }

    /**
     * Needs mConfig loaded. On success it only sets the title and sends no callback, while a
     * failure reports false under CMS_CONFIGS. It does not raise sNumberOfRequests.
     */
    public void loadMyTVCatalogMostView(String uid) {
        String url = getInstance().getAPIBaseUrl() + "content/" + uid;
        GsonRequest<Genre[]> req = new GsonRequest<Genre[]>(Request.Method.GET,
                url,
                Genre[].class,
                "Content",
                new Response.Listener<Genre[]>() {

                    @Override
                    public void onResponse(Genre[] response) {
                        if (response.length > 0)
                            mConfig.myTVCatalogMostViewTitle = response[0].title;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        mDelegate.finishLoadCMS(false, APIConstant.REQUEST_TAG.CMS_CONFIGS);
                    }
                }
        );

        addToRequestQueue(req, "getMyTVCatalogMostView");
    }

    public void loadAllMessages() {
        sNumberOfRequests++;
        // With lang "hu" and brand "tn" the file name becomes "getallmessages_hu_tn.json".
        String urlParams = "getallmessages_%lang_%brand.json".replace("%lang", sLang).replace("%brand", sBrand);
        String url = sCMSBaseUrl + urlParams;
        GsonRequest<JSONObject> req = new GsonRequest<JSONObject>(Request.Method.GET,
                url,
                JSONObject.class,
                "messages",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mJSONMessage = response;
                        mDelegate.finishLoadCMS(true, APIConstant.REQUEST_TAG.CMS_MESSAGES);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        mDelegate.finishLoadCMS(false, APIConstant.REQUEST_TAG.CMS_MESSAGES);
                    }
                }
        );
        req.setLastModifiedHeader();
        addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.CMS_MESSAGES));
    }


    /**
     * loadAnnoucementFromAPI is only logged. Each call makes a new ContentDataManager, and the
     * anonymous delegate drops the tag and passes only the success flag to the callback.
     */
    public void reloadAllPromos(boolean loadAnnoucementFromAPI, final ReloadPromosCallback reloadPromosCallback) {
        Log.d(LOG_TAG, "[reloadAllPromos] " + loadAnnoucementFromAPI);

        ContentDataManager contentDatasMng = new ContentDataManager();
        // A given callback gets the result instead of the CMS delegate.
        contentDatasMng.loadAllPromo_v2(reloadPromosCallback == null ? mDelegate : new WebCMSDataManagerDelegate() {
            @Override
            public void finishLoadCMS(boolean ok, APIConstant.REQUEST_TAG tag) {
                reloadPromosCallback.finishLoadPromo(ok);
            }
        });
    }


    // load all images from CMS.
    public void loadAllImages() {
        sNumberOfRequests++;
        // The language part is fixed to "hu_hu" instead of sLang, and the variant comes from
        // mConfig, so the config must already be loaded. Device "phone", variant "v1" and brand
        // "tn" give "getallimages_phone_hu_hu_v1_tn.json".
        String urlParams = "getallimages_%device_%lang_%variant_%brand.json"
                .replace("%device", sDevice)
                .replace("%lang", "hu_hu")
                .replace("%variant", mConfig.generalVariant)
                .replace("%brand", sBrand);

        String url = sCMSBaseUrl + urlParams;
        GsonRequest<CMSImage[]> req = new GsonRequest<CMSImage[]>(Request.Method.GET,
                url,
                CMSImage[].class,
                "",
                new Response.Listener<CMSImage[]>() {

                    @Override
                    public void onResponse(CMSImage[] response) {
                        mImages = response;

                        mDelegate.finishLoadCMS(true, APIConstant.REQUEST_TAG.CMS_IMAGES);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // A failure is still reported as true, and mImages keeps whatever it held
                        // before.
                        mDelegate.finishLoadCMS(true, APIConstant.REQUEST_TAG.CMS_IMAGES);
                    }
                }
        );

        req.setLastModifiedHeader();
        addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.CMS_IMAGES));
    }


    public void loadEGPChannels() {

        sNumberOfRequests++;
        // Used when the config value is null or empty, as TextUtils.isEmpty covers both cases.
        String imgParamForTVChannels = "cover:80:50:png";
        if (!TextUtils.isEmpty(mConfig.imgParamForTVChannels)) {
            imgParamForTVChannels = mConfig.imgParamForTVChannels;
        }

        String urlParams = "content/%apiTelevisionRootChannel/children?includeImages=%img&includeattributes=ca_product";
        // With root channel "123" and the default image value the path becomes
        // "content/123/children?includeImages=cover:80:50:png&includeattributes=ca_product".
        urlParams = urlParams.replace("%apiTelevisionRootChannel", mConfig.apiTelevisionRootChannel).replace("%img", imgParamForTVChannels);
        // The base URL follows mConfig.isAdultMode, so the same call can reach a different
        // catalog.
        String url = getAPIBaseUrl() + urlParams;
        GsonRequest<Channel[]> req = new GsonRequest<Channel[]>(Request.Method.GET,
                url,
                Channel[].class,
                "Content/List",
                new Response.Listener<Channel[]>() {

                    @Override
                    public void onResponse(Channel[] response) {

                        mChannels = response;
                        mDelegate.finishLoadCMS(true, APIConstant.REQUEST_TAG.EGP_CHANNELS);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        mDelegate.finishLoadCMS(false, APIConstant.REQUEST_TAG.EGP_CHANNELS);
                    }
                }
        );
        addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.EGP_CHANNELS));
    }

    /**
     * The result goes to reloadCallback when one is given, otherwise to the delegate if set; with
     * neither, the list is stored and no one is told.
     */
    public void loadAllSubscription(final ReloadPromosCallback reloadCallback) {

        sNumberOfRequests++;
        String urlParams = "getallsubscription_%lang_%brand.json".replace("%lang", sLang).replace("%brand", sBrand);
        String url = sCMSBaseUrl + urlParams;
        GsonRequest<Subscription[]> req = new GsonRequest<Subscription[]>(Request.Method.GET,
                url,
                Subscription[].class,
                "packages",
                new Response.Listener<Subscription[]>() {

                    @Override
                    public void onResponse(Subscription[] response) {

                        //remove the incorrect subscription without packageTitle
                        for (int i = 0; i < response.length; i++) {
                            // ArrayUtils.remove returns a new, shorter array, and i-- makes the
                            // loop check the element that moved into slot i. For [A, "", B], i=1
                            // removes the blank entry, giving [A, B], i drops to 0 and then rises
                            // to 1, which checks B.
                            if (TextUtils.isEmpty(response[i].packageTitle)) {
                                response = ArrayUtils.remove(response, i);
                                i--;
                            }
                        }
                        mSubscriptions = response;

                        if (reloadCallback != null) reloadCallback.finishLoadPromo(true);
                        else if (mDelegate != null) mDelegate.finishLoadCMS(true, APIConstant.REQUEST_TAG.CMS_SUBSCRIPTION);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure leaves mSubscriptions as it was.
                        if (reloadCallback != null) reloadCallback.finishLoadPromo(false);
                        else if (mDelegate != null) mDelegate.finishLoadCMS(false, APIConstant.REQUEST_TAG.CMS_SUBSCRIPTION);
                    }
                }
        );

        req.setLastModifiedHeader();
        addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.CMS_SUBSCRIPTION));
    }


    public void loadAllWalkthrough() {
        sNumberOfRequests++;
        String urlParams = "getallWalkthrough_%lang_%brand.json".replace("%lang", sLang).replace("%brand", sBrand);
        String url = sCMSBaseUrl + urlParams;
        GsonRequest<CMSWalkthrough[]> req = new GsonRequest<CMSWalkthrough[]>(Request.Method.GET,
                url,
                CMSWalkthrough[].class,
                "Images",
                new Response.Listener<CMSWalkthrough[]>() {

                    @Override
                    public void onResponse(CMSWalkthrough[] response) {
                        // Replaces the previous walkthrough array on each successful reply.
                        mWalkthroughs = response;
                        mDelegate.finishLoadCMS(true, APIConstant.REQUEST_TAG.CMS_WALKTHROUGH);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        mDelegate.finishLoadCMS(false, APIConstant.REQUEST_TAG.CMS_WALKTHROUGH);
                    }
                }
        );
        req.setLastModifiedHeader();
        addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.CMS_WALKTHROUGH));
    }

    public String getAPIBaseUrl() {
        // Chooses the adult or default catalog name from the config flag; mConfig must not be
        // null.
        return getAPIBaseUrl(mConfig.isAdultMode ? mConfig.apiAdultCatalogName : mConfig.apiDefaultCatalogName);
    }

    /**
     * Lets callers pick the catalog explicitly instead of using mConfig.isAdultMode.
     */
    public String getAPIBaseUrl(boolean isAdultMode) {
        return getAPIBaseUrl(isAdultMode ? mConfig.apiAdultCatalogName : mConfig.apiDefaultCatalogName);
    }

    private String getAPIBaseUrl(String catalogname) {
        // Base "B", instance "I", catalog "C" and route "R" give "B/I/C/R/". The trailing slash
        // lets callers append relative paths such as "content/" + uid.
        StringBuffer apiBaseUrlBuf =
                new StringBuffer(mConfig.urlsApiBaseUrl).append("/")
                        .append(mConfig.apiInstanceId).append("/")
                        .append(catalogname).append("/")
                        .append(mConfig.apiDefaultRoute).append("/");
        String apiBaseUrl = apiBaseUrlBuf.toString();
        return apiBaseUrl;
    }

    public String getAPISecurityUrl() {

        // Same layout as the API base URL, but it starts from urlsSecurityUrl.
        String catalogname = mConfig.isAdultMode ? mConfig.apiAdultCatalogName : mConfig.apiDefaultCatalogName;
        StringBuffer apiBaseUrlBuf =
                new StringBuffer(mConfig.urlsSecurityUrl).append("/")
                        .append(mConfig.apiInstanceId).append("/")
                        .append(catalogname).append("/")
                        .append(mConfig.apiDefaultRoute).append("/");
        String apiBaseUrl = apiBaseUrlBuf.toString();
        return apiBaseUrl;
    }

    public String getAPISecurityUrlWithoutAdult() {
        // Always uses the default catalog, whatever isAdultMode holds.
        StringBuffer apiBaseUrlBuf =
                new StringBuffer(mConfig.urlsSecurityUrl).append("/")
                        .append(mConfig.apiInstanceId).append("/")
                        .append(mConfig.apiDefaultCatalogName).append("/")
                        .append(mConfig.apiDefaultRoute).append("/");
        String apiBaseUrl = apiBaseUrlBuf.toString();
        return apiBaseUrl;
    }

    public String getEasyRecUrl() {
        // The two config values are joined with no separator added between them.
        StringBuffer easyRecApiBaseBuf =
                new StringBuffer(mConfig.easyRecBaseUrl)
                        .append(mConfig.easyRecApiUrl);
        String easyRecApiBase = easyRecApiBaseBuf.toString();
        return easyRecApiBase;
    }

    public String getMsisdnApiUrl() {
        // Returns the config value as stored, with no path added.
        String msisdnCatalogUrl = mConfig.msisdnApi;
        return msisdnCatalogUrl;
    }

    public Channel getChannelById(String id) {
        Channel matchedChannel = null;
        // A linear scan with a case-insensitive pid match; the first match wins, and null is
        // returned if nothing matches, which includes the case where channels are not yet loaded.
        for (Channel cur : mChannels) {
            if (cur.pid.equalsIgnoreCase(id)) {
                matchedChannel = cur;
                break;
            }
        }
        return matchedChannel;
    }

    public Channel getChannelById(String id, boolean isAdult) {
        Channel result = getChannelById(id);
        // The adult list is searched only when the regular list has no match and isAdult is true.
        if ((result == null) && isAdult) {
            for (Channel cur : mChannelsAdult) {
                if (cur.pid.equalsIgnoreCase(id)) {
                    result = cur;
                    break;
                }
            }
        }
        return result;
    }


    private void loadPosterOfAnnouncement(final CMSAnnoucement[] annoucements, final ReloadPromosCallback reloadCallback) {

        // Only announcements whose elementID maps to a known content type go into the
        // comma-separated pid list. mapIndex maps each pid's position in that list, as a string,
        // to the announcement's index in the array.
        StringBuffer pidBuffer = new StringBuffer();
        int index = 0;
        int pids_cnt = 0;
        final Map<String, Integer> mapIndex = new HashMap<String, Integer>();
        final CMSAnnoucement[] finalAnnoucements = annoucements;

        // For [X (undefined type), Y, Z] the pids become "Y,Z" and mapIndex becomes {"0"→1,
        // "1"→2}.
        for (CMSAnnoucement announce : annoucements) {
            APIConstant.ContentType contentType = APIUtil.getContentType(announce.elementID);
            if (APIConstant.ContentType.UNDEFINED != contentType) {
                pidBuffer.append(announce.elementID);
                pidBuffer.append(",");
                mapIndex.put(Integer.toString(pids_cnt), index);
                pids_cnt++;
            }
            index++;
        }
        if (pidBuffer.length() > 0) {
            // Drops the trailing comma left after the last pid.
            pidBuffer = pidBuffer.replace(pidBuffer.length() - 1, pidBuffer.length(), "");
            String urlParams = "Contents?pids=%pids&limit=%limit&includeImages=%img";
            // Requests at most 100 items, with images at the size given to initParams.
            String url = WebCMSDataManager.getInstance().getAPIBaseUrl() + urlParams.replace("%pids", pidBuffer).replace("%limit", "100").replace("%img", sImgSize);
            GsonRequest<Poster[]> req = new GsonRequest<Poster[]>(Request.Method.GET,
                    url,
                    Poster[].class,
                    "Content",
                    new Response.Listener<Poster[]>() {

                        @Override
                        public void onResponse(Poster[] response) {
                            for (int i = 0; i < response.length; i++) {
                                Poster poster = response[i];
                                // Posters are matched by position: the i-th poster goes to the
                                // announcement whose pid was i-th in the request. The array is
                                // changed in place, so the caller's array gets the posters.
                                finalAnnoucements[mapIndex.get(Integer.toString(i))].poster = poster;
                            }

                            if (reloadCallback != null) reloadCallback.finishLoadPromo(true);
                            else if (mDelegate != null) mDelegate.finishLoadCMS(true, APIConstant.REQUEST_TAG.CMS_ANNOUCEMENTS);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // A failure is reported as success, so the announcements simply stay
                            // without posters.
                            if (reloadCallback != null) reloadCallback.finishLoadPromo(true);
                            else if (mDelegate != null)mDelegate.finishLoadCMS(true, APIConstant.REQUEST_TAG.CMS_ANNOUCEMENTS);
                        }
                    }
            );
            addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.CMS_ANNOUCEMENTS));
        } else {
            // If pid is not available.
            if (reloadCallback != null) reloadCallback.finishLoadPromo(true);
            else if (mDelegate != null)mDelegate.finishLoadCMS(true, APIConstant.REQUEST_TAG.CMS_ANNOUCEMENTS);

        }
    }

    /**
     * Lets a caller get a single success flag instead of going through the CMS delegate.
     */
    public interface ReloadPromosCallback {
        public void finishLoadPromo(boolean loadingSuccess);
    }


    public void loadVersionVariants(String url) {
        // A null or blank URL returns at once: nothing is queued, counted or reported.
        if (url != null && !url.trim().isEmpty()) {
            sNumberOfRequests++;
            GsonRequest<JSONArray> req = new GsonRequest<JSONArray>(Request.Method.GET,
                    url,
                    JSONArray.class,
                    "",
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            // The reply is parsed only while a delegate is set; with none,
                            // versionVariants is not updated.
                            if (mDelegate != null) {
                                if (response != null && response.length() > 0) {
                                    for (int i = 0; i < response.length(); i++) {
                                        try {
                                            JSONObject versionObj = response.getJSONObject(i);
                                            String os = versionObj.getString("OS");
                                            // Only entries whose OS is "android", ignoring case,
                                            // are read. If several match, the last one fully
                                            // parsed wins.
                                            if (os.toLowerCase().equalsIgnoreCase("android")) {
                                                String[] brands = {"demo", "tn"};
                                                String[] variants = {"demotv", "telenor"};
                                                ArrayList<VersionVariant> tempVersionVariants = new ArrayList<>();
                                                // For each of the two fixed brand/variant pairs, the
                                                // path info → brand → <brand> → variant → <variant>
                                                // must exist and hold version, url, apkurl and
                                                // mandatory as strings.
                                                for (int j = 0; j < brands.length; j++) {
                                                    JSONObject brand = versionObj.getJSONObject("info")
                                                            .getJSONObject("brand").getJSONObject(brands[j])
                                                            .getJSONObject("variant").getJSONObject(variants[j]);
                                                    VersionVariant vesionVariant = new VersionVariant(os, brands[j],
                                                            brand.getString("version"), brand.getString("url"),
                                                            brand.getString("apkurl"), brand.getString("mandatory"));
                                                    tempVersionVariants.add(vesionVariant);
                                                }
                                                // The new list is assigned only after both pairs
                                                // parse. A JSONException is caught silently and
                                                // skips this entry, so versionVariants keeps its
                                                // previous value.
                                                versionVariants = new ArrayList<>(tempVersionVariants);
                                            }

                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                                mDelegate.finishLoadCMS(true, APIConstant.REQUEST_TAG.VERSION_VARIANT);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // A failure is still reported as true under VERSION_VARIANT.
                            if (mDelegate != null)
                                mDelegate.finishLoadCMS(true, APIConstant.REQUEST_TAG.VERSION_VARIANT);
                        }
                    }
            );
            req.setLastModifiedHeader();
            addToRequestQueue(req, String.valueOf(APIConstant.REQUEST_TAG.VERSION_VARIANT));
        }
    }


    public void loadCurrentGeoLocation() {
        // Makes no request and calls the geo-block delegate directly; setmGeoBlockDelegate must
        // have been called first.
        mGeoBlockDelegate.successLoadCurrentCountryCode();
    }

    private void autoRefreshGeoBlock(long flagDeplayTime) {
        // With geoBlockMaxRetry set to 3, the first three calls each schedule a retry and later
        // calls do nothing.
        if (sNumberOfRequestsGeoBlock < mConfig.geoBlockMaxRetry) {
            sNumberOfRequestsGeoBlock++;
            Log.d(LOG_TAG, "[autoRefreshGeoBlock][sNumberOfRequestsGeoBlock]: " + sNumberOfRequestsGeoBlock + " [mCurrentCountry]: " + mCurrentCountry);

            // A Handler made with no Looper argument uses the calling thread's Looper, so this
            // must run on a thread that has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCurrentGeoLocation();
                }
            }, flagDeplayTime);
        }
    }
}
