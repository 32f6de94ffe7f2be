/*
 * Serves the account side of the stub server from the shared in-memory Store. Each method takes a
 * parsed request (Req), reads or changes the Store, and returns one of the app's data models, or
 * throws ApiError with a numeric code and a message. Most methods begin by getting a Store.User
 * with user(r). register, token and forgottenPassword work from the e-mail address instead, and
 * token issues a random token whose expiry comes from the shop's tokenMinutes. Favorites, watched
 * items and the game share the name and image lookups, where name also serves as an existence
 * check that throws 5520 for an unknown item.
 */
package stubserver;

import com.google.gson.Gson;
import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.client.ClientTokenModel;
import com.obrevik.imp.datamodels.client.RegisterModel;
import com.obrevik.imp.datamodels.favorite.FavoriteContainerModel;
import com.obrevik.imp.datamodels.favorite.FavoriteModel;
import com.obrevik.imp.datamodels.game.CardContainer;
import com.obrevik.imp.datamodels.game.GameCard;
import com.obrevik.imp.datamodels.game.GameCardId;
import com.obrevik.imp.datamodels.game.GameModel;
import com.obrevik.imp.datamodels.gcm.SimpleModel;
import com.obrevik.imp.datamodels.gcm.query.GetNotificationsModel;
import com.obrevik.imp.datamodels.gcm.query.NotiParamDataKey;
import com.obrevik.imp.datamodels.gcm.query.NotiParamsModel;
import com.obrevik.imp.datamodels.gcm.query.NotificationModel;
import com.obrevik.imp.datamodels.gcm.register.GetPushTargetsModel;
import com.obrevik.imp.datamodels.gcm.register.GetPushTargetsModel.PushPlatformModel;
import com.obrevik.imp.datamodels.rating.AddRatingModel;
import com.obrevik.imp.datamodels.rating.CommentsModel;
import com.obrevik.imp.datamodels.rating.GetClientRatingsModel;
import com.obrevik.imp.datamodels.rating.IsClientCommentingBannedModel;
import com.obrevik.imp.datamodels.rating.RatingModel;
import com.obrevik.imp.datamodels.watched.WatchedContainerModel;
import com.obrevik.imp.datamodels.watched.WatchedModel;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Accounts and profiles, favorites, watched items, the favorites game, ratings, notifications, push. */
class Accounts extends Api {
    /**
     * Supplies the 128 random bits of each token made in token().
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * The item types a user can favorite or watch. Their order is also game()'s rotation: gameTurn
     * 0 starts at program, 1 at actor, 2 at venue.
     */
    private static final List<String> TYPES = Arrays.asList("program", "actor", "venue");

    Accounts(Store s, String base) { super(s, base); }

    // ---- accounts

    RegisterModel register(Req r) {
        String email = r.str("email"), password = r.str("password");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(5580, "not an e-mail address");
        if (password == null || password.isEmpty()) throw new ApiError(5580, "password missing");
        if (s.userByEmail(email) != null) throw new ApiError(5511, "this e-mail address is already registered");
        Store.User u = new Store.User();
        // The new id is the last stored user's id plus one, so a last id of 7 gives 8. s.users
        // must not be empty, or get(-1) throws IndexOutOfBoundsException.
        u.id = s.users.get(s.users.size() - 1).id + 1;
        u.email = email.trim();
        u.password = password;
        ClientProfileModel p = u.profile;
        p.email = u.email;
        p.client_id = u.id;
        // The nickname defaults to the part of the address before the @.
        p.nickname = u.email.substring(0, u.email.indexOf('@'));
        // The text fields start as "" rather than null.
        p.firstname = p.lastname = p.company = p.phone = p.remark = p.city = p.zip = p.street = p.country = "";
        // The account counts as authenticated at once, and the reply reports confirmation and
        // activation as done, so no mail step follows.
        p.authenticated = true;
        s.users.add(u);
        RegisterModel m = new RegisterModel();
        m.confirmation = true;
        m.activation = true;
        return m;
    }

    ClientTokenModel token(Req r) {
        Store.User u = s.userByEmail(r.str("email"));
        // An unknown address and a wrong password both give 5510. A missing password parameter
        // also fails here, because equals(null) is false.
        if (u == null || !u.password.equals(r.str("password"))) throw new ApiError(5510, "wrong e-mail address or password");
        Store.Token t = new Store.Token();
        // Gives up to 32 hex digits, and fewer when the leading bits are zero, since toString
        // drops leading zeros.
        t.token = new BigInteger(128, RANDOM).toString(16);
        t.user = u.id;
        // For example, tokenMinutes 30 gives an expiry 1,800,000 ms from now and a token_life of
        // 1800 seconds.
        t.expires = System.currentTimeMillis() + s.shop.tokenMinutes * 60000L;
        s.tokens.put(t.token, t);
        ClientTokenModel m = new ClientTokenModel();
        m.token = t.token;
        m.token_life = s.shop.tokenMinutes * 60;
        return m;
    }

    RegisterModel forgottenPassword(Req r) {
        // Only checks that the account exists, then answers like register. Nothing is sent and
        // nothing changes.
        if (s.userByEmail(r.str("email")) == null) throw new ApiError(5512, "no account with this e-mail address");
        RegisterModel m = new RegisterModel();
        m.confirmation = true;
        m.activation = true;
        return m;
    }

    ClientProfileModel profile(Req r) {
        Store.User u = user(r);
        // The Gson round trip builds a new profile object, so the caller's changes to the result
        // leave the stored profile untouched.
        return new Gson().fromJson(new Gson().toJson(u.profile), ClientProfileModel.class);
    }

    /** A password change (oldpassword, newpassword) or the profile fields that are sent. */
    ClientProfileModel editProfile(Req r) {
        Store.User u = user(r);
        ClientProfileModel p = u.profile;
        // A password change returns early, so any profile fields sent in the same request are
        // ignored.
        if (r.has("newpassword")) {
            if (!u.password.equals(r.str("oldpassword"))) throw new ApiError(5513, "the old password is wrong");
            if (r.str("newpassword").isEmpty()) throw new ApiError(5580, "the new password is empty");
            u.password = r.str("newpassword");
            return profile(r);
        }
        if (r.has("birthdate")) {
            LocalDateTime d = r.date("birthdate", false);
            // none is "", unlike an event list's open date range
            if (d == null && !r.str("birthdate").isEmpty()) throw new ApiError(5580, "bad date in birthdate: " + r.str("birthdate"));
            p.birthdate = d == null ? null : date(d.toLocalDate().atStartOfDay());
        }
        if (r.has("nickname")) p.nickname = r.str("nickname");
        if (r.has("firstname")) p.firstname = r.str("firstname");
        if (r.has("lastname")) p.lastname = r.str("lastname");
        if (r.has("company")) p.company = r.str("company");
        if (r.has("phone")) p.phone = r.str("phone");
        if (r.has("remark")) p.remark = r.str("remark");
        if (r.has("city")) p.city = r.str("city");
        if (r.has("zip")) p.zip = r.str("zip");
        if (r.has("street")) p.street = r.str("street");
        if (r.has("country")) p.country = r.str("country");
        // Written on every profile edit, even when the request has no newsletter key, so it then
        // takes whatever r.bool gives for a missing key.
        p.newsletter = r.bool("newsletter");
        return profile(r);
    }

    // ---- items a user can favorite or watch: program, venue, actor

    private static String type(Req r) {
        String t = r.str("item_type");
        // A missing item_type or one outside TYPES gives 5580.
        if (t == null || !TYPES.contains(t)) throw new ApiError(5580, "unknown item_type: " + t);
        return t;
    }

    /**
     * Returns the first key whose value is positive. For example, with item_value absent and
     * other_item_value 12, it returns 12. If every key is missing, zero or negative, it throws
     * 5580.
     */
    private int itemId(Req r, String... keys) {
        for (String k : keys) {
            int id = r.num(k, 0);
            if (id > 0) return id;
        }
        throw new ApiError(5580, "item id missing");
    }

    /**
     * Throws 5520 when the type is unknown or has no item with this id. An actor's name is first
     * and last name joined by a space.
     */
    String name(String type, int id) {
        if (type.equals("program") && s.program(id) != null) return s.program(id).name;
        if (type.equals("venue") && s.venue(id) != null) return s.venue(id).name;
        if (type.equals("actor") && s.person(id) != null) return s.person(id).first + " " + s.person(id).last;
        throw new ApiError(5520, "no such " + type + ": " + id);
    }

    /**
     * Has no null checks, so the item must exist. Each caller runs name() on the same type and id
     * first. Any type other than program or venue is looked up as a person.
     */
    String image(String type, int id) {
        if (type.equals("program")) return firstImage(s.program(id).images);
        if (type.equals("venue")) return firstImage(s.venue(id).images);
        return firstImage(s.person(id).images);
    }

    FavoriteContainerModel favorites(Req r) {
        Store.User u = user(r);
        FavoriteContainerModel c = new FavoriteContainerModel();
        c.NetProgram_Ids = favorites(u, "program");
        c.Venue_Ids = favorites(u, "venue");
        c.Actor_Ids = favorites(u, "actor");
        return c;
    }

    /**
     * Ranking is the 1-based position in the user's own favorites order, and isUser is always 1.
     */
    private List<FavoriteModel> favorites(Store.User u, String type) {
        List<FavoriteModel> list = new ArrayList<>();
        for (int id : u.favorites(type)) {
            FavoriteModel m = new FavoriteModel();
            m.Id = id;
            m.Name = name(type, id);
            m.Image = image(type, id);
            m.FavoriteCount = favoriteCount(type, id);
            m.isUser = 1;
            m.Ranking = list.size() + 1;
            list.add(m);
        }
        return list;
    }

    /** Both request forms: item_value, or the game's other_item_value. */
    FavoriteContainerModel addFavorite(Req r) {
        Store.User u = user(r);
        String type = type(r);
        int id = itemId(r, "item_value", "other_item_value");
        // Called only to reject an unknown item with 5520; the name itself is discarded.
        name(type, id);
        // Adding a favorite that is already there changes nothing.
        if (!u.favorites(type).contains(id)) u.favorites(type).add(id);
        return favorites(r);
    }

    FavoriteContainerModel deleteFavorite(Req r) {
        Store.User u = user(r);
        String type = type(r);
        // Integer.valueOf makes List.remove delete the value rather than the element at that
        // index. An id that is not a favorite is ignored without an error.
        u.favorites(type).remove(Integer.valueOf(itemId(r, "item_value")));
        return favorites(r);
    }

    WatchedContainerModel watched(Req r) {
        Store.User u = user(r);
        WatchedContainerModel c = new WatchedContainerModel();
        c.NetProgram_Ids = new ArrayList<>();
        c.Venue_Ids = new ArrayList<>();
        c.Actor_Ids = new ArrayList<>();
        c.ProgramType_Ids = new ArrayList<>();
        for (Store.Watch w : u.watched) {
            WatchedModel m = new WatchedModel();
            m.Id = w.id;
            m.ItemType = w.type;
            m.Name = name(w.type, w.id);
            m.Image = image(w.type, w.id);
            // "both" sets both flags; "push" or "email" sets only its own.
            m.IsPush = w.notification.equals("push") || w.notification.equals("both");
            m.IsEmail = w.notification.equals("email") || w.notification.equals("both");
            m.Source_Id = 0;
            // Any type other than program or venue goes into Actor_Ids. ProgramType_Ids always
            // stays empty here.
            List<WatchedModel> list = w.type.equals("program") ? c.NetProgram_Ids : w.type.equals("venue") ? c.Venue_Ids : c.Actor_Ids;
            m.Ranking = list.size() + 1;
            list.add(m);
        }
        return c;
    }

    WatchedContainerModel addWatched(Req r) {
        Store.User u = user(r);
        String type = type(r);
        int id = itemId(r, "item_id");
        name(type, id);
        String how = r.str("notification_type");
        // A missing or unrecognised notification_type falls back to "both".
        if (how == null || !Arrays.asList("push", "email", "both").contains(how)) how = "both";
        Store.Watch w = null;
        // An existing watch on the same item is reused, so adding it again only changes how
        // notifications are sent.
        for (Store.Watch x : u.watched) if (x.type.equals(type) && x.id == id) w = x;
        if (w == null) {
            w = new Store.Watch();
            w.type = type;
            w.id = id;
            u.watched.add(w);
        }
        w.notification = how;
        return watched(r);
    }

    WatchedContainerModel deleteWatched(Req r) {
        Store.User u = user(r);
        String type = type(r);
        int id = itemId(r, "item_id");
        // Removes every match, and does nothing when there is none.
        u.watched.removeIf(w -> w.type.equals(type) && w.id == id);
        return watched(r);
    }

    /** Two items of one type that are not yet favorites; the type turns with every call. */
    GameModel game(Req r) {
        Store.User u = user(r);
        // Tries each type once, starting at the one gameTurn selects. A type with fewer than two
        // items left after removing favorites is skipped.
        for (int i = 0; i < TYPES.size(); i++) {
            String type = TYPES.get((u.gameTurn + i) % TYPES.size());
            List<Integer> candidates = new ArrayList<>();
            if (type.equals("program")) for (Store.Program p : s.programs) candidates.add(p.id);
            if (type.equals("actor")) for (Store.Person p : s.people) candidates.add(p.id);
            if (type.equals("venue")) for (Store.Venue v : s.venues) candidates.add(v.id);
            candidates.removeAll(u.favorites(type));
            if (candidates.size() < 2) continue;
            // Consecutive indices modulo a size of at least 2, so a and b always differ. For
            // example, candidates [3,5,9] with gameTurn 4 give indices 1 and 2, that is 5 and 9.
            int a = candidates.get(u.gameTurn % candidates.size()), b = candidates.get((u.gameTurn + 1) % candidates.size());
            // gameTurn only advances when a pair is returned, so the next call moves to another
            // type and another pair.
            u.gameTurn++;
            GameModel m = new GameModel();
            // The game names its types with the rating keys, not with the TYPES strings.
            m.ItemType = type.equals("program") ? "NetProgram_Id" : type.equals("venue") ? "Venue_Id" : "Actor_Id";
            m.ItemValues = new GameCardId();
            m.ItemValues.ItemA = a;
            m.ItemValues.ItemB = b;
            m.ItemInfo = new CardContainer();
            m.ItemInfo.ItemA = card(type, a);
            m.ItemInfo.ItemB = card(type, b);
            return m;
        }
        // Reached only when all three types have fewer than two candidates.
        throw new ApiError(5521, "nothing left to choose from");
    }

    private GameCard card(String type, int id) {
        GameCard c = new GameCard();
        c.Id = id;
        c.Name = name(type, id);
        c.Image = image(type, id);
        return c;
    }

    // ---- ratings: item_type NetProgram_Id or Venue_Id

    private String ratedName(String type, int id) {
        // Only these two rating keys are accepted. Any other gives 5580, and an unknown item gives
        // 5520 through name().
        if (type.equals("NetProgram_Id")) return name("program", id);
        if (type.equals("Venue_Id")) return name("venue", id);
        throw new ApiError(5580, "unknown item_type: " + type);
    }

    private CommentsModel comment(Store.Rating x) {
        CommentsModel m = new CommentsModel();
        m.Comment_Id = x.id;
        m.Client_id = x.user;
        m.CommentDate = date(x.date);
        m.CommentDateTs = (int) ts(x.date);
        m.CommentSignature = x.signature;
        m.ItemType = x.type;
        m.Item_Id = x.item;
        m.Name = ratedName(x.type, x.item);
        m.RatingComment = x.comment;
        m.RatingScore = x.score;
        return m;
    }

    RatingModel ratings(Req r) {
        String type = r.str("item_type");
        int id = r.num("item_id", 0);
        // A null type becomes "", so the check throws 5580 instead of failing on equals. This
        // keeps the type.equals comparison below non-null.
        ratedName(type == null ? "" : type, id);
        List<CommentsModel> all = new ArrayList<>();
        int scored = 0, sum = 0;
        for (Store.Rating x : s.ratings) {
            if (!x.type.equals(type) || x.item != id) continue;
            // Inserting at the front reverses the store order, so the rating appended last comes
            // first.
            all.add(0, comment(x));
            // A score of 0 means a comment only. It counts in itemcount but not in Count or
            // Average.
            if (x.score > 0) {
                scored++;
                sum += x.score;
            }
        }
        RatingModel m = new RatingModel();
        // Rounds to one decimal place: scores 4, 5 and 5 give 140/3 = 46.67, which rounds to 47,
        // giving 4.7.
        m.Average = scored == 0 ? 0 : Math.round(10f * sum / scored) / 10f;
        m.Count = scored;
        m.itemcount = all.size();
        int perPage = r.num("perpage", 0), page = Math.max(1, r.num("page", 1));
        // Ceiling division, e.g. 7 comments at 3 per page give (7+2)/3 = 3 pages. No comments give
        // 0 pages; perpage 0 gives one page.
        m.pagecount = all.isEmpty() ? 0 : perPage > 0 ? (all.size() + perPage - 1) / perPage : 1;
        // count_only keeps the counts but sends no comments. Pages are clamped: page 4 of 7
        // comments at 3 per page gives subList(7,7), which is empty. A page below 1 is treated as
        // 1.
        if (r.bool("count_only")) m.Comments = new ArrayList<>();
        else if (perPage > 0) m.Comments = new ArrayList<>(all.subList(Math.min((page - 1) * perPage, all.size()), Math.min(page * perPage, all.size())));
        else m.Comments = all;
        return m;
    }

    /**
     * A score (1-5, 0 = none) and/or a comment. A user's second rating of an item may only add
     * the part the first one lacked (what the app allows); a banned user is refused.
     */
    AddRatingModel addRating(Req r) {
        Store.User u = user(r);
        // A banned user is refused before any other check.
        if (u.banned) throw new ApiError(5530, "this user may not rate or comment");
        String type = r.str("item_type");
        int id = r.num("item_id", 0), score = r.num("score", 0);
        String comment = r.str("comment") == null ? "" : r.str("comment").trim();
        ratedName(type == null ? "" : type, id);
        if (score < 0 || score > 5) throw new ApiError(5532, "the score must be 0 to 5");
        // A rating needs a score, a non-blank comment, or both.
        if (score == 0 && comment.isEmpty()) throw new ApiError(5532, "neither a score nor a comment");
        Store.Rating old = null;
        for (Store.Rating x : s.ratings) if (x.user == u.id && x.type.equals(type) && x.item == id) old = x;
        if (old != null) {
            boolean addsScore = old.score == 0 && score > 0, addsComment = old.comment.isEmpty() && !comment.isEmpty();
            boolean changesScore = old.score > 0 && score > 0 && score != old.score;
            boolean changesComment = !old.comment.isEmpty() && !comment.isEmpty() && !comment.equals(old.comment);
            // Example: an old rating with score 4 and no comment, then score 4 with a comment,
            // adds the comment. Score 3 with a comment changes the score and gives 5531. Sending
            // the same rating again adds nothing and also gives 5531.
            if (changesScore || changesComment || !(addsScore || addsComment)) throw new ApiError(5531, "already rated");
            if (addsScore) old.score = score;
            if (addsComment) old.comment = comment;
            // The date is refreshed, but the rating keeps its place in the list and its signature.
            old.date = LocalDateTime.now();
            return new AddRatingModel();
        }
        Store.Rating x = new Store.Rating();
        // The id is the last rating's id plus one, or 1 for the first rating.
        x.id = s.ratings.isEmpty() ? 1 : s.ratings.get(s.ratings.size() - 1).id + 1;
        x.user = u.id;
        x.type = type;
        x.item = id;
        x.score = score;
        x.comment = comment;
        String sig = r.str("signature");
        // A blank or missing signature falls back to the profile's nickname.
        x.signature = sig == null || sig.trim().isEmpty() ? u.profile.nickname : sig.trim();
        x.date = LocalDateTime.now();
        s.ratings.add(x);
        return new AddRatingModel();
    }

    GetClientRatingsModel ratingsByClient(Req r) {
        Store.User u = user(r);
        GetClientRatingsModel m = new GetClientRatingsModel();
        m.Comments = new ArrayList<>();
        // Listed in store order, unlike ratings(), which reverses it.
        for (Store.Rating x : s.ratings) if (x.user == u.id) m.Comments.add(comment(x));
        return m;
    }

    IsClientCommentingBannedModel banned(Req r) {
        IsClientCommentingBannedModel m = new IsClientCommentingBannedModel();
        m.IsBanned = user(r).banned;
        return m;
    }

    // ---- notifications and push targets

    /** Newest first; from_id gives those after it, per_page (0 = all) limits. */
    GetNotificationsModel notifications(Req r) {
        Store.User u = user(r);
        // from_id 0 applies no id filter, and per_page 0 applies no limit.
        int fromId = r.num("from_id", 0), perPage = r.num("per_page", 0);
        List<Store.Notification> list = new ArrayList<>(u.notifications);
        // Sorts a copy, newest date first, so the stored order of u.notifications is kept.
        list.sort((a, b) -> b.date.compareTo(a.date));
        GetNotificationsModel m = new GetNotificationsModel();
        m.Notifications = new ArrayList<>();
        for (Store.Notification n : list) {
            // Filters by id, not by date. For example, ids 5, 4 and 3 (newest first) with from_id
            // 3 and per_page 1 return only 5. The loop keeps running after the limit but skips the
            // rest.
            if (n.id <= fromId || (perPage > 0 && m.Notifications.size() >= perPage)) continue;
            NotificationModel x = new NotificationModel();
            x.Noti_Id = n.id;
            x.Message = n.message;
            x.NotiDate = date(n.date);
            x.NotiType_Id = n.type;
            x.NotiParams = new ArrayList<>();
            // Type 3 carries a list of event ids and matching names, each name being the program
            // name and the event date. Every other type carries one program id and name. The
            // events and programs must exist.
            if (n.type == 3) {
                List<Object> ids = new ArrayList<>(), names = new ArrayList<>();
                for (int e : n.events) {
                    Store.Event ev = s.event(e);
                    ids.add(e);
                    names.add(s.program(ev.program).name + " " + date(ev.date));
                }
                x.NotiParams.add(param(NotiParamDataKey.LIST_IDS, null, ids));
                x.NotiParams.add(param(NotiParamDataKey.LIST_NAMES, null, names));
            } else {
                x.NotiParams.add(param(NotiParamDataKey.ITEM_ID, n.program, null));
                x.NotiParams.add(param(NotiParamDataKey.ITEM_NAME, s.program(n.program).name, null));
            }
            m.Notifications.add(x);
        }
        return m;
    }

    private static NotiParamsModel param(NotiParamDataKey key, Object value, List<Object> values) {
        NotiParamsModel p = new NotiParamsModel();
        p.DataKey = key.toString();
        p.DataValue = value;
        // DataValues is never null; an empty list stands for no values.
        p.DataValues = values == null ? new ArrayList<>() : values;
        return p;
    }

    GetPushTargetsModel pushTargets(Req r) {
        Store.User u = user(r);
        int platform = r.num("push_platform", 0);
        GetPushTargetsModel m = new GetPushTargetsModel();
        m.PushPlatforms = new ArrayList<>();
        // push_platform 0, or a missing value, returns the targets of every platform.
        for (PushPlatformModel p : u.push) if (platform == 0 || p.PushPlatform == platform) m.PushPlatforms.add(p);
        return m;
    }

    SimpleModel addPushTarget(Req r) {
        Store.User u = user(r);
        String id = r.str("push_id");
        if (id == null || id.trim().isEmpty()) throw new ApiError(5580, "push_id missing");
        // The platform defaults to 2 and the source to 0.
        int platform = r.num("push_platform", 2), source = r.num("source_id", 0);
        boolean known = false;
        // The same push_id on the same platform is stored only once, and a repeat keeps the first
        // call's Source_Id.
        for (PushPlatformModel p : u.push) known |= p.Push_Id.equals(id) && p.PushPlatform == platform;
        if (!known) {
            PushPlatformModel p = new PushPlatformModel();
            p.Push_Id = id;
            p.PushPlatform = platform;
            p.Source_Id = source;
            u.push.add(p);
        }
        SimpleModel m = new SimpleModel();
        // The payload is the number of push targets the user has after this call.
        m.payload = u.push.size();
        return m;
    }
}
