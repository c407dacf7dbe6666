/*
 * Stand-in backend's catalog (part of the stand-in for the app's backend, see BackendServer): it
 * reads stubs/backend/data.json (channels with their programme cycles, VOD movies and a series,
 * genres, persons, packages, users, promos, announcements, config, messages) and turns it into the
 * content items the server answers with. Schedules are generated relative to the day the server
 * starts, so "today" always has programmes. Ratings and view counts given to an item are kept on
 * the item, for the life of one server.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BackendData {

    /** Host every URL the stand-in hands out points to; it is the host of the app's fixed CMS URL. */
    static final String BASE = "http://backend.example";

    static final String CHANNEL = "CHANNEL", PROGRAMME = "PROGRAMME", LIVE_SERIES = "LIVE_SERIES", SLOT = "SLOT",
            MOVIE = "MOVIE", SERIES = "SERIES", SEASON = "SEASON", EPISODE = "EPISODE", GENRE = "GENRE",
            PERSON = "PERSON", AGE = "AGE", CONTAINER = "CONTAINER", LINK = "LINK";

    /** One content node: a channel, a programme or one airing of it, a VOD item, a genre, a person, a container... */
    static final class Item {
        String pid, title, type;
        String description = "", image = "", country = "", ageRatingPid = "", kind = "";
        String channelPid = "", programmePid = "", liveSeriesPid = "", seriesPid = "", seasonPid = "";
        String callLetter = "", channelNumber = "", episodeTitle = "", url = "", linkedPid = "";
        long start, end, availableUntil, catalogDate;
        int minutes, year, episodeNumber, seasonNumber, views, age, votes;
        double rating;
        boolean adult, catchup;
        List<String> genres = new ArrayList<String>(), actors = new ArrayList<String>(),
                directors = new ArrayList<String>(), products = new ArrayList<String>(), itemPids = new ArrayList<String>();
        List<Item> children = new ArrayList<Item>();
        final Map<String, Integer> userRatings = new HashMap<String, Integer>();
    }

    final JsonObject root;
    final JsonObject config;
    final long now;
    final Map<String, Item> byPid = new LinkedHashMap<String, Item>();
    final List<Item> channels = new ArrayList<Item>();
    final List<Item> slots = new ArrayList<Item>();
    final List<Item> vod = new ArrayList<Item>();
    final List<Item> genres = new ArrayList<Item>();
    /** Containers (subnavs) the catalog lists before its genres, as "catalog": true in the data file. */
    final List<Item> catalogSubnavs = new ArrayList<Item>();
    final List<Item> promos = new ArrayList<Item>();
    final List<Item> announcements = new ArrayList<Item>();

    /** Reads the data file: the system property stubs.backend.data, else stubs/backend/data.json under the working dir. */
    static BackendData load() {
        File file = new File(System.getProperty("stubs.backend.data", "stubs/backend/data.json"));
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new BackendData(new Gson().fromJson(reader, JsonObject.class), System.currentTimeMillis() / 1000);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the stand-in backend's data file " + file.getAbsolutePath(), e);
        }
    }

    private BackendData(JsonObject root, long now) {
        this.root = root;
        this.config = root.getAsJsonObject("config");
        this.now = now;
        long today = midnight(now, 0);
        for (JsonElement e : root.getAsJsonArray("ageRatings")) {
            Item it = item(e.getAsJsonObject(), AGE);
            it.age = e.getAsJsonObject().get("age").getAsInt();
        }
        for (JsonElement e : root.getAsJsonArray("persons")) {
            item(e.getAsJsonObject(), PERSON).image = image("person", str(e, "pid"));
        }
        for (JsonElement e : root.getAsJsonArray("genres")) {
            Item it = item(e.getAsJsonObject(), GENRE);
            it.adult = bool(e, "adult");
            it.kind = bool(e, "catalog") ? "catalog" : "";
            genres.add(it);
        }
        for (JsonElement e : root.getAsJsonArray("vod")) {
            JsonObject o = e.getAsJsonObject();
            Item it = vodItem(o, o.has("seasons") ? SERIES : MOVIE, today);
            vod.add(it);
            if (o.has("seasons")) {
                it.seriesPid = it.pid;
                for (JsonElement s : o.getAsJsonArray("seasons")) {
                    Item season = copyOf(it, str(s, "pid"), it.title, SEASON);
                    season.seasonNumber = s.getAsJsonObject().get("number").getAsInt();
                    season.seasonPid = season.pid;
                    it.children.add(season);
                    int n = 0;
                    for (JsonElement ep : s.getAsJsonObject().getAsJsonArray("episodes")) {
                        Item episode = copyOf(season, str(ep, "pid"), str(ep, "title"), EPISODE);
                        episode.minutes = ep.getAsJsonObject().get("minutes").getAsInt();
                        episode.episodeNumber = ++n;
                        episode.episodeTitle = episode.title;
                        season.children.add(episode);
                    }
                }
            }
        }
        JsonObject schedule = root.getAsJsonObject("schedule");
        int pastDays = schedule.get("pastDays").getAsInt(), futureDays = schedule.get("futureDays").getAsInt();
        long catchupSeconds = schedule.get("catchupDays").getAsLong() * 86400;
        for (JsonElement e : root.getAsJsonArray("channels")) {
            JsonObject o = e.getAsJsonObject();
            Item ch = item(o, CHANNEL);
            ch.callLetter = str(o, "callLetter");
            ch.channelNumber = str(o, "number");
            ch.catchup = bool(o, "catchup");
            ch.adult = bool(o, "adult");
            ch.products = strings(o, "products");
            ch.ageRatingPid = ch.adult ? "AGE_18" : "AGE_0";
            ch.image = image("logo", ch.pid);
            ch.channelPid = ch.pid;
            channels.add(ch);
            List<Item> programmes = new ArrayList<Item>();
            for (JsonElement p : o.getAsJsonArray("programmes")) {
                JsonObject po = p.getAsJsonObject();
                Item prog = new Item();
                prog.pid = "LPR_" + str(po, "id");
                prog.title = str(po, "title");
                prog.type = PROGRAMME;
                prog.description = str(po, "description");
                prog.minutes = po.get("minutes").getAsInt();
                prog.genres.add(str(po, "genre"));
                prog.views = po.get("views").getAsInt();
                prog.catalogDate = today - po.get("added").getAsLong() * 86400;
                prog.ageRatingPid = po.has("age") ? str(po, "age") : ch.ageRatingPid;
                prog.channelPid = ch.pid;
                prog.programmePid = prog.pid;
                prog.liveSeriesPid = str(po, "series");
                prog.products = ch.products;
                prog.adult = ch.adult;
                prog.image = image("cover", prog.pid);
                byPid.put(prog.pid, prog);
                programmes.add(prog);
                if (!prog.liveSeriesPid.isEmpty() && !byPid.containsKey(prog.liveSeriesPid)) {
                    Item series = copyOf(prog, prog.liveSeriesPid, prog.title, LIVE_SERIES);
                    series.programmePid = prog.pid;
                    series.image = image("cover", series.pid);
                }
            }
            // Each day starts the channel's programme cycle again at midnight; the last airing of
            // a day ends at the next midnight.
            Map<String, Integer> episodeCounts = new HashMap<String, Integer>();
            for (int day = -pastDays; day <= futureDays; day++) {
                long t = midnight(now, day), dayEnd = midnight(now, day + 1);
                for (int i = 0; t < dayEnd; i = (i + 1) % programmes.size()) {
                    Item prog = programmes.get(i);
                    Item slot = copyOf(prog, prog.pid + "_" + t, prog.title, SLOT);
                    slot.start = t;
                    slot.end = Math.min(t + prog.minutes * 60L, dayEnd);
                    slot.minutes = (int) ((slot.end - slot.start) / 60);
                    slot.programmePid = prog.pid;
                    slot.catalogDate = slot.start;
                    slot.availableUntil = ch.catchup ? slot.end + catchupSeconds : slot.end;
                    if (!prog.liveSeriesPid.isEmpty()) {
                        Integer n = episodeCounts.get(prog.pid);
                        slot.episodeNumber = n == null ? 1 : n + 1;
                        episodeCounts.put(prog.pid, slot.episodeNumber);
                        slot.episodeTitle = "Episode " + slot.episodeNumber;
                    }
                    slots.add(slot);
                    t = slot.end;
                }
            }
        }
        for (JsonElement e : root.getAsJsonArray("containers")) {
            Item it = item(e.getAsJsonObject(), CONTAINER);
            it.kind = str(e, "kind");
            if (e.getAsJsonObject().has("items")) it.itemPids = strings(e.getAsJsonObject(), "items");
            if (bool(e, "catalog")) catalogSubnavs.add(it);
        }
        links(root.getAsJsonArray("promos"), promos, "banner");
        links(root.getAsJsonArray("announcements"), announcements, "cover");
    }

    private void links(JsonArray array, List<Item> into, String imageKind) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            Item it = item(o, LINK);
            it.linkedPid = str(o, "linked");
            it.url = str(o, "url");
            it.availableUntil = now + o.get("days").getAsLong() * 86400;
            it.image = image(imageKind, it.pid);
            into.add(it);
        }
    }

    private Item vodItem(JsonObject o, String type, long today) {
        Item it = item(o, type);
        it.year = o.get("year").getAsInt();
        it.minutes = o.get("minutes").getAsInt();
        it.genres = strings(o, "genres");
        it.actors = strings(o, "actors");
        it.directors = strings(o, "directors");
        it.ageRatingPid = str(o, "age");
        it.products = strings(o, "products");
        it.rating = o.get("rating").getAsDouble();
        it.votes = o.get("votes").getAsInt();
        it.views = o.get("views").getAsInt();
        it.catalogDate = today - o.get("added").getAsLong() * 86400;
        it.country = str(o, "country");
        it.adult = bool(o, "adult");
        it.image = image("cover", it.pid);
        return it;
    }

    private Item item(JsonObject o, String type) {
        Item it = new Item();
        it.pid = str(o, "pid");
        it.title = str(o, "title");
        it.description = str(o, "description");
        it.type = type;
        byPid.put(it.pid, it);
        return it;
    }

    /** A child that inherits its parent's descriptive fields (season of a series, airing of a programme, ...). */
    private Item copyOf(Item from, String pid, String title, String type) {
        Item it = new Item();
        it.pid = pid;
        it.title = title;
        it.type = type;
        it.description = from.description;
        it.image = from.image;
        it.country = from.country;
        it.ageRatingPid = from.ageRatingPid;
        it.channelPid = from.channelPid;
        it.programmePid = from.programmePid;
        it.liveSeriesPid = from.liveSeriesPid;
        it.seriesPid = from.seriesPid;
        it.seasonPid = from.seasonPid;
        it.year = from.year;
        it.minutes = from.minutes;
        it.genres = from.genres;
        it.actors = from.actors;
        it.directors = from.directors;
        it.products = from.products;
        it.rating = from.rating;
        it.votes = from.votes;
        it.views = from.views;
        it.catalogDate = from.catalogDate;
        it.adult = from.adult;
        byPid.put(pid, it);
        return it;
    }

    static long midnight(long epochSeconds, int plusDays) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epochSeconds * 1000);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, plusDays);
        return cal.getTimeInMillis() / 1000;
    }

    static String image(String kind, String name) {
        return BASE + "/img/" + kind + "/" + name + ".png";
    }

    static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static boolean bool(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v != null && v.getAsBoolean();
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<String>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsString());
        return list;
    }

    String configString(String key) {
        return config.has(key) ? config.get(key).getAsString() : "";
    }

    Item find(String pid) {
        return pid == null ? null : byPid.get(pid);
    }

    /** Free content carries a product ending with the configured free subscription pid, as the app tests it. */
    boolean isFree(Item it) {
        String free = configString("subscription.free.pid");
        for (String p : it.products) if (!free.isEmpty() && p.endsWith(free)) return true;
        return false;
    }

    /**
     * The ca_product attribute: for a package the item is in, that package's product pid (it ends
     * with the package pid, and the app matches it against the CMS wpcf-product-pid and the user's
     * products); any other pid as it is.
     */
    List<String> caProducts(Item it) {
        List<String> out = new ArrayList<String>();
        for (String p : it.products) {
            String product = p;
            for (JsonElement e : root.getAsJsonArray("packages")) {
                if (p.equals(str(e, "pid"))) product = str(e, "productPid");
            }
            out.add(product);
        }
        return out;
    }

    double rating(Item it) {
        double sum = it.rating * it.votes;
        for (int r : it.userRatings.values()) sum += r;
        int votes = it.votes + it.userRatings.size();
        return votes == 0 ? 0 : Math.round(sum / votes * 10) / 10.0;
    }

    /** The children a container, genre, channel (its catch-up airings), series or season lists. */
    List<Item> children(Item it, boolean adultCatalog) {
        List<Item> list = new ArrayList<Item>();
        if (it == null) return list;
        if (CHANNEL.equals(it.type)) {
            for (Item s : slots) if (s.channelPid.equals(it.pid) && s.end <= now && s.availableUntil >= now && it.catchup) list.add(s);
            Collections.sort(list, by("date", true));
        } else if (GENRE.equals(it.type)) {
            for (Item v : vod) if (v.genres.contains(it.pid)) list.add(v);
        } else if (SERIES.equals(it.type) || SEASON.equals(it.type)) {
            list.addAll(it.children);
        } else if (CONTAINER.equals(it.type)) {
            String kind = it.kind;
            if ("channels".equals(kind) || "catchup".equals(kind) || "adultChannels".equals(kind)) {
                for (Item c : channels) {
                    if (c.adult == "adultChannels".equals(kind) && (c.catchup || !"catchup".equals(kind))) list.add(c);
                }
            } else if ("genres".equals(kind) || "adultGenres".equals(kind)) {
                if ("genres".equals(kind)) list.addAll(catalogSubnavs);
                for (Item g : genres) {
                    if ("adultGenres".equals(kind) ? g.adult : (!g.adult && "catalog".equals(g.kind))) list.add(g);
                }
            } else if ("vod".equals(kind) || "mostViewed".equals(kind)) {
                for (Item v : vod) if (!v.adult || adultCatalog) list.add(v);
                if ("mostViewed".equals(kind)) Collections.sort(list, by("views", true));
            } else if ("items".equals(kind)) {
                for (String pid : it.itemPids) if (find(pid) != null) list.add(find(pid));
            } else if ("promos".equals(kind)) {
                list.addAll(promos);
            } else if ("announcements".equals(kind)) {
                list.addAll(announcements);
            }
        }
        return list;
    }

    /** Programme-level items (a live series, or a programme that is not part of one) on the channels given. */
    List<Item> programmes(String channelPid, boolean adultCatalog) {
        List<Item> list = new ArrayList<Item>();
        for (Item it : byPid.values()) {
            boolean programme = (PROGRAMME.equals(it.type) && it.liveSeriesPid.isEmpty()) || LIVE_SERIES.equals(it.type);
            if (programme && (channelPid == null || channelPid.equals(it.channelPid)) && (!it.adult || adultCatalog)) list.add(it);
        }
        return list;
    }

    /** Airings of a programme, a live series, a channel, or the programme of an airing. */
    List<Item> airingsOf(Item it) {
        List<Item> list = new ArrayList<Item>();
        if (it == null) return list;
        for (Item s : slots) {
            boolean match;
            if (LIVE_SERIES.equals(it.type)) match = s.liveSeriesPid.equals(it.pid);
            else if (CHANNEL.equals(it.type)) match = s.channelPid.equals(it.pid);
            else match = s.programmePid.equals(it.programmePid) && !it.programmePid.isEmpty();
            if (match) list.add(s);
        }
        return list;
    }

    /** Sort key "title", "views" or "date", ascending unless descending is asked. */
    Comparator<Item> by(final String key, final boolean descending) {
        return new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                int c;
                if ("views".equals(key)) c = Integer.compare(a.views, b.views);
                else if ("date".equals(key)) c = Long.compare(a.start != 0 ? a.start : a.catalogDate, b.start != 0 ? b.start : b.catalogDate);
                else c = a.title.compareToIgnoreCase(b.title);
                return descending ? -c : c;
            }
        };
    }

    // ---- JSON shapes the app's Gson classes read (keys as com.garrano.api.data names them) ----

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    static List<Object> coverImages(String url, String imageClass) {
        List<Object> list = new ArrayList<Object>();
        list.add(map("Url", url, "ImageClass", imageClass));
        return list;
    }

    Map<String, Object> json(Item it) {
        if (CHANNEL.equals(it.type)) return channelJson(it);
        if (LINK.equals(it.type)) return linkJson(it);
        if (GENRE.equals(it.type) || PERSON.equals(it.type) || CONTAINER.equals(it.type)) {
            return map("Pid", it.pid, "Title", it.title, "Image", it.image,
                    "Images", map("Cover", coverImages(it.image, "Web")));
        }
        if (AGE.equals(it.type)) return map("Pid", it.pid, "Title", it.title, "Age", it.age);
        return posterJson(it);
    }

    Map<String, Object> channelJson(Item it) {
        return map("Pid", it.pid, "Title", it.title, "Image", it.image, "CallLetter", it.callLetter,
                "ChannelNumber", it.channelNumber, "ShortDescription", it.description, "AgeRatingPid", it.ageRatingPid,
                "IsFree", isFree(it), "Attributes", map("ca_product", caProducts(it)),
                "Images", map("Cover", coverImages(it.image, "Web")));
    }

    Map<String, Object> posterJson(Item it) {
        Map<String, Object> m = map("Pid", it.pid, "Title", it.title, "Image", it.image,
                "Images", map("Cover", coverImages(it.image, "Web")),
                "ShortDescription", it.description, "Description", it.description,
                "GenrePids", it.genres, "AgeRatingPid", it.ageRatingPid,
                "Rating", rating(it), "RatingTotalVotes", it.votes + it.userRatings.size(),
                "Country", it.country, "OriginalTitle", it.title, "Duration", it.minutes * 60, "Year", it.year,
                "Attributes", map("ca_product", caProducts(it)),
                "Relations", map("Actor", it.actors, "Director", it.directors, "Genre", it.genres),
                "SeriesPid", it.seriesPid, "SeasonPid", it.seasonPid, "IsFree", isFree(it));
        if (EPISODE.equals(it.type) || SLOT.equals(it.type)) {
            m.put("EpisodeNumber", it.episodeNumber);
            m.put("EpisodeTitle", it.episodeTitle);
        }
        if (SEASON.equals(it.type)) m.put("SeasonNumber", String.valueOf(it.seasonNumber));
        if (!it.channelPid.isEmpty()) {
            m.put("LiveChannelPid", it.channelPid);
            m.put("LiveProgramPid", it.programmePid);
            m.put("LiveSeriesPid", it.liveSeriesPid);
        }
        if (SLOT.equals(it.type)) {
            m.put("Start", it.start);
            m.put("End", it.end);
            m.put("AvailableUntil", it.availableUntil);
        } else if (PROGRAMME.equals(it.type) || LIVE_SERIES.equals(it.type)) {
            // The latest airing that has begun (else the next one) dates a programme-level item.
            Item shown = null;
            for (Item s : airingsOf(it)) {
                if (s.start <= now) {
                    if (shown == null || shown.start > now || s.start > shown.start) shown = s;
                } else if (shown == null || (shown.start > now && s.start < shown.start)) {
                    shown = s;
                }
            }
            if (shown != null) {
                m.put("Start", shown.start);
                m.put("End", shown.end);
                m.put("AvailableUntil", shown.availableUntil);
            }
        }
        return m;
    }

    Map<String, Object> linkJson(Item it) {
        List<Object> banners = new ArrayList<Object>();
        banners.add(map("Url", it.image, "ImageClass", "Mobile"));
        banners.add(map("Url", it.image, "ImageClass", "Tablet"));
        return map("Pid", it.pid, "Title", it.title, "Description", it.description, "ShortDescription", it.description,
                "Url", it.url, "AvailableUntil", it.availableUntil, "LinkedContentPid", it.linkedPid,
                "Images", map("Banner", banners, "Cover", coverImages(it.image, "Web")));
    }
}
