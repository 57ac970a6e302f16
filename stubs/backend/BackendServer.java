// Stand-in for the app's backend API (https://<host>/api/index.php): no such server can be had here.
// A loopback HTTP server that answers every action the app posts, keeping its data in memory, seeded from
// stubs/backend/seed.json. Point the app at it with the system property expogrow.server = url().
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

public class BackendServer {

    private static final TimeZone SERVER_TIME = TimeZone.getTimeZone("Europe/Madrid");
    private static final String[] ATTENDEE_INTS = {"id", "deactivated", "role", "is_vip", "is_sponsor", "is_speaker", "is_exhibitor",
            "is_organizer", "score", "order", "sponsor_category", "perms_lead_scanner"};
    private static final String[] ATTENDEE_STRINGS = {"name", "last_name", "position", "company", "img", "description", "web", "linkedin",
            "twitter", "facebook", "behance", "youtube", "soundcloud", "contactmail", "instagram"};
    private static final List<String> IMAGE_KEYS = Arrays.asList("img", "logo", "logo_c", "logo_ball", "background", "image", "thumb", "file");
    private static final List<String> PROFILE_REFS = Arrays.asList("name", "last_name", "position", "company", "img");
    // Keys that a caller reads before it checks "error"
    private static final Map<String, String> READ_BEFORE_ERROR = new HashMap<>();
    static {
        READ_BEFORE_ERROR.put("meeting_slots_get_all", "requests_left");
        READ_BEFORE_ERROR.put("meeting_slots_request", "request_left");
        READ_BEFORE_ERROR.put("chat_get_user", "utc");
    }

    private final HttpServer server;
    private final Map<String, JSONArray> tables = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    // Placeholder images: each path gets its own light colour, in the order they are first asked for
    private final Map<String, byte[]> pngs = new HashMap<>();

    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String name) {
            super(name);
            this.code = code;
        }
    }

    public static BackendServer start() {
        try {
            return new BackendServer(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private BackendServer(String seed) throws Exception {
        JSONObject json = new JSONObject(seed);
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String name = it.next();
            tables.put(name, json.getJSONArray(name));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/index.php", this::api);
        server.createContext("/img/", this::image);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // Live rows of a store table (created empty when it does not exist yet)
    public synchronized JSONArray table(String name) {
        if (!tables.containsKey(name)) tables.put(name, new JSONArray());
        return tables.get(name);
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String action = String.valueOf(p.get("action"));
        JSONObject r = new JSONObject();
        synchronized (this) {
            try {
                try {
                    dispatch(action, p, r.put("error", 0).put("error_name", ""));
                } catch (Exception e) {
                    ApiError error = e instanceof ApiError ? (ApiError) e : new ApiError(8, "Invalid request: " + e.getMessage());
                    r.put("error", error.code).put("error_name", error.getMessage());
                    if (!r.has("results")) r.put("total", 0).put("results", new JSONArray());
                    if (!r.has("result")) r.put("result", new JSONObject());
                    String key = READ_BEFORE_ERROR.get(action);
                    if (key != null && !r.has(key)) r.put(key, 0);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        send(exchange, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] upload, png;
        synchronized (this) {
            upload = uploads.get(path);
            png = pngs.get(path);
            if (upload == null && png == null) {
                BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.HSBtoRGB(pngs.size() * 0.618f, 0.4f, 0.95f);
                for (int i = 0; i < 64; i++) image.setRGB(i % 8, i / 8, rgb);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ImageIO.write(image, "png", bytes);
                pngs.put(path, png = bytes.toByteArray());
            }
        }
        send(exchange, upload == null ? "image/png" : "image/jpeg", upload == null ? png : upload);
    }

    private void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void dispatch(String action, Map<String, String> p, JSONObject r) throws Exception {
        switch (action) {
            // Launch, login, registration, join
            case "meetmap_get": r.put("result", out(row("events", num(p, "event")))); break;
            case "register": register(p, r); break;
            case "login": login(p, r); break;
            case "login_register_linkedin": linkedin(p, r); break;
            case "user_send_magic_link": case "send_activate_mail": sendMail(action, p); break;
            case "user_get": r.put("result", out(pick(attendeeOut(attendee(user(p)), 0), "name", "last_name", "position", "company", "img"))); break;
            case "attendee_is_joined": r.put("state", attendee(user(p)).optInt("state")); break;
            case "meetmap_get_roles": list(r, rows("roles")); break;
            case "meetmap_get_subroles": subroles(r); break;
            case "attendee_join_event": joinEvent(p); break;
            case "attendee_get": {
                int me = user(p);
                r.put("result", out(attendeeOut(attendee(num(p, "user")), me)));
                break;
            }
            case "field_get_event": fields(p, r); break;
            case "field_update_join": updateJoin(p); break;
            // Preload chain and main shell
            case "menu_get_event": user(p); list(r, rows("menu")); break;
            case "attendee_get_news": attendees(p, r); break;
            case "attendee_get_ids": attendeeIds(p, r); break;
            case "meetmap_get_bp": user(p); list(r, rows("blank_pages")); break;
            case "sponsor_get_categories": user(p); list(r, rows("sponsor_categories")); break;
            case "add_interaction": case "add_interaction_page": case "add_interaction_content": case "add_click_doc": interaction(p); break;
            // Attendees and profile
            case "favorite_set": upsert("favorites", "user", user(p), "attendee", attendee(num(p, "id")).getInt("id")); break;
            case "favorite_unset": remove("favorites", first("favorites", "user", user(p), "attendee", num(p, "id"))); break;
            case "attendee_update_note": upsert("notes", "user", user(p), "attendee", attendee(num(p, "id_user")).getInt("id")).put("note", p.get("note")); break;
            case "attendee_get_notes": list(r, where("notes", "user", user(p)), "attendee", "note"); break;
            case "attendee_update": updateProfile(p); break;
            case "attendee_update_image": r.put("picture", abs(attendee(user(p)).put("img", upload(p.get("picture64"))).put("updated", now()).getString("img"))); break;
            case "attendee_set_push_token": upsert("push_tokens", "user", user(p)).put("push_token", p.get("push_token")).put("device", p.get("device")); break;
            // Messages
            case "chat_add": chatAdd(p, r); break;
            case "chat_get_user": chatUser(p, r); break;
            case "chat_get_list": chatList(p, r); break;
            case "chat_set_readed": chatReaded(p); break;
            // Boards
            case "board_get_messages": boardMessages(p, r, false); break;
            case "board_get_messages_news": boardMessages(p, r, true); break;
            case "board_add_message": boardAdd(p, r); break;
            case "board_set_message_like": case "board_unset_message_like": boardLike(action, p); break;
            case "board_set_readed": boardReaded(p); break;
            case "board_get_all_messages_news_count": boardNewsCount(p, r); break;
            case "board_get_allowed": boardAllowed(p, r); break;
            case "board_get_all": boards(p, r); break;
            // Notifications
            case "notification_get_list": user(p); list(r, rows("notifications")); break;
            case "notification_get_news": notificationNews(p, r); break;
            case "notification_set_readed": notificationReaded(p); break;
            case "notification_add": notificationAdd(p, r); break;
            // Agenda, documents, gallery, floor plans, surveys
            case "session_get_all": sessions(p, r); break;
            case "session_get_categories": list(r, rows("session_categories")); break;
            case "session_rate": sessionRate(p, r); break;
            case "session_set_my": sessionSetMy(p, r); break;
            case "meetmap_get_documents": documents(p, r); break;
            case "meetmap_get_documents_folders": user(p); list(r, rows("folders")); break;
            case "gallery_get_list": galleries(p, r); break;
            case "gallery_get_photos": galleryPhotos(p, r); break;
            case "meetmap_get_map_exhibitors": user(p); list(r, rows("plans"), "image"); break;
            case "meetmap_get_surveys": user(p); list(r, rows("surveys")); break;
            case "survey_get_event": user(p); list(r, rows("esurveys")); break;
            case "survey_get_questions": user(p); list(r, where("esurvey_questions", "survey", row("esurveys", num(p, "survey")).getInt("id")), "id", "question", "type", "options"); break;
            case "survey_answer": surveyAnswer(p); break;
            // Meetings
            case "meeting_request": meetingRequest(p); break;
            case "meeting_get_all": meetings(p, r); break;
            case "meeting_set": answerMeeting("meetings", p); break;
            case "meeting_slots_get_slots": freeSlots(p, r); break;
            case "meeting_slots_request": slotRequest(p, r); break;
            case "meeting_slots_set": answerMeeting("slot_meetings", p); break;
            case "meeting_slots_get_all": slotMeetings(p, r); break;
            // Tickets
            case "ticket_get_all": list(r, where("tickets", "user", user(p))); break;
            case "ticket_add": ticketAdd(p, r); break;
            case "ticket_set_state": ticket(p).put("state", num(p, "state")); break;
            case "ticket_rate": ticket(p).put("rate", num(p, "rate")); break;
            // Access control, leads and polls
            case "access_control_get_list": accessList(p, r); break;
            case "access_control_get_rooms": user(p); list(r, rows("rooms")); break;
            case "access_control_get_event": user(p); list(r, rows("access"), "user", "date"); break;
            case "access_control_add": accessAdd(p, r); break;
            case "access_control_add_scans": accessScans(p); break;
            case "lead_add": leadAdd(p, r); break;
            case "lead_get_all": leads(p, r); break;
            case "poll_get_all": polls(p, r); break;
            case "poll_vote": pollVote(p); break;
            default: throw new ApiError(1, "Unknown action");
        }
    }

    // ---- accounts and join

    private void register(Map<String, String> p, JSONObject r) throws Exception {
        if (p.get("user").trim().isEmpty() || p.get("password").isEmpty()) throw new ApiError(8, "E-mail and password are required");
        session(newAccount(p.get("user").trim()).put("password", p.get("password")), r);
    }

    private void login(Map<String, String> p, JSONObject r) throws Exception {
        JSONObject account = account(p.get("user"));
        if (account == null) throw new ApiError(3, "User does not exist");
        if (account.optString("password").isEmpty() || !account.optString("password").equals(p.get("password")))
            throw new ApiError(4, "Wrong password");
        session(account, r);
    }

    private void linkedin(Map<String, String> p, JSONObject r) throws Exception {
        JSONObject account = account(p.get("mail"));
        r.put("access_type", account == null ? "register" : "login");
        if (account == null) {
            account = copyParams(newAccount(p.get("mail")), p, "name", "last_name", "company", "position", "description")
                    .put("img", p.get("picture")).put("linkedin", p.get("url_linkedin"));
        }
        session(account, r);
    }

    private void sendMail(String action, Map<String, String> p) throws Exception {
        if (account(p.get("mail")) == null) throw new ApiError(3, "User does not exist");
        table("mails").put(new JSONObject().put("mail", p.get("mail")).put("kind", action).put("date", now()));
    }

    private JSONObject newAccount(String mail) throws Exception {
        if (account(mail) != null) throw new ApiError(5, "This e-mail is already registered");
        int id = nextId("attendees");
        JSONObject account = new JSONObject().put("id", id).put("mail", mail).put("state", 0)
                .put("qr", "EG" + event().getInt("id") + "-" + id).put("updated", now());
        table("attendees").put(account);
        return account;
    }

    private void session(JSONObject account, JSONObject r) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        table("tokens").put(new JSONObject().put("token", token).put("user", account.getInt("id")));
        r.put("token", token).put("id", account.getInt("id"));
    }

    private void joinEvent(Map<String, String> p) throws Exception {
        JSONObject attendee = copyParams(attendee(user(p)), p, "name", "last_name", "company", "position", "twitter");
        attendee.put("role", row("roles", num(p, "role")).getInt("id")).put("subroles", subroleItems(p.get("subroles")));
        if (p.containsKey("picture64")) attendee.put("img", upload(p.get("picture64")));
        join(attendee);
    }

    private void updateJoin(Map<String, String> p) throws Exception {
        JSONObject attendee = attendee(user(p));
        JSONArray values = new JSONArray(p.get("fields"));
        for (int i = 0; i < values.length(); i++) {
            JSONObject field = row("fields", values.getJSONObject(i).getInt("id"));
            String value = values.getJSONObject(i).getString("value");
            if (field.getInt("type") == 4) value = value.equals("user_image") ? attendee.optString("img") : upload(value);
            if (PROFILE_REFS.contains(field.optString("ref"))) {
                attendee.put(field.getString("ref"), value);
            } else {
                JSONArray fields = array(attendee, "fields");
                for (int f = fields.length() - 1; f >= 0; f--) if (fields.getJSONObject(f).getInt("id") == field.getInt("id")) fields.remove(f);
                attendee.put("fields", fields.put(new JSONObject().put("id", field.getInt("id")).put("value", value)));
            }
        }
        join(attendee);
    }

    // Joining an open event accepts at once; an invite-only one (join_mode 1) leaves the attendee pending
    private void join(JSONObject attendee) throws JSONException {
        if (attendee.optInt("state") == 0) attendee.put("state", event().getInt("join_mode") == 1 ? 2 : 1);
        attendee.put("updated", now());
    }

    private void updateProfile(Map<String, String> p) throws Exception {
        JSONObject attendee = copyParams(attendee(user(p)), p, "name", "last_name", "company", "position", "description", "web",
                "linkedin", "twitter", "facebook", "behance", "youtube", "contactmail", "soundcloud", "instagram");
        if (p.containsKey("id_role")) attendee.put("role", num(p, "id_role"));
        if (p.containsKey("subroles")) attendee.put("subroles", subroleItems(p.get("subroles")));
        attendee.put("updated", now());
    }

    // [{"list":<sub-role list>,"item":<item>}] -> [item, ...]
    private JSONArray subroleItems(String json) throws JSONException {
        JSONArray chosen = new JSONArray(json), items = new JSONArray();
        for (int i = 0; i < chosen.length(); i++) items.put(chosen.getJSONObject(i).getInt("item"));
        return items;
    }

    private void subroles(JSONObject r) throws JSONException {
        List<JSONObject> lists = new ArrayList<>();
        for (JSONObject list : rows("subroles")) lists.add(copy(list).put("num_items", array(list, "items").length()));
        list(r, lists);
    }

    // Field definitions, each with the asking user's own value when there is one
    private void fields(Map<String, String> p, JSONObject r) throws Exception {
        JSONObject attendee = attendee(user(p));
        JSONArray values = array(attendee, "fields");
        List<JSONObject> fields = new ArrayList<>();
        for (JSONObject field : rows("fields")) {
            String value = field.optString("value");
            for (int i = 0; i < values.length(); i++)
                if (values.getJSONObject(i).getInt("id") == field.getInt("id")) value = values.getJSONObject(i).getString("value");
            if (PROFILE_REFS.contains(field.optString("ref"))) value = attendee.optString(field.getString("ref"));
            fields.add(copy(field).put("value", value));
        }
        list(r, fields);
    }

    // ---- attendees

    private JSONObject attendeeOut(JSONObject attendee, int me) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : ATTENDEE_INTS) out.put(key, attendee.optInt(key));
        for (String key : ATTENDEE_STRINGS) out.put(key, attendee.optString(key));
        JSONObject note = first("notes", "user", me, "attendee", attendee.getInt("id"));
        return out.put("subroles", array(attendee, "subroles")).put("fields", array(attendee, "fields")).put("qr_public", attendee.optString("qr"))
                .put("is_favorite", first("favorites", "user", me, "attendee", attendee.getInt("id")) == null ? 0 : 1)
                .put("note", note == null ? "" : note.getString("note"));
    }

    // attendee_get_news: joined attendees changed since "date" (all when empty)
    private void attendees(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p);
        String since = p.get("date");
        List<JSONObject> attendees = new ArrayList<>();
        for (JSONObject attendee : where("attendees", "state", 1))
            if (since.isEmpty() || attendee.optString("updated").compareTo(since) >= 0) attendees.add(attendeeOut(attendee, me));
        list(r, attendees);
    }

    private void attendeeIds(Map<String, String> p, JSONObject r) throws Exception {
        user(p);
        JSONArray ids = new JSONArray();
        for (JSONObject attendee : where("attendees", "state", 1)) ids.put(attendee.getInt("id"));
        r.put("total", ids.length()).put("results", ids);
    }

    private void interaction(Map<String, String> p) throws Exception {
        JSONObject row = new JSONObject(p).put("by", user(p)).put("date", now());
        row.remove("token");
        table("interactions").put(row);
    }

    // ---- chat

    private JSONObject chatOut(JSONObject message, int me) throws JSONException {
        int partner = message.getInt("from") == me ? message.getInt("to") : message.getInt("from");
        return new JSONObject().put("id", message.getInt("id")).put("chat_to", partner).put("sender", String.valueOf(message.getInt("from")))
                .put("message", message.getString("message")).put("date", message.getString("date")).put("readed", message.optInt("readed"))
                .put("type", message.optInt("type")).put("file", message.optString("file"));
    }

    private void chatAdd(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p), to = attendee(num(p, "user")).getInt("id"), type = num(p, "type");
        JSONObject message = new JSONObject().put("id", nextId("chats")).put("from", me).put("to", to).put("message", p.get("message"))
                .put("type", type).put("file", type == 1 ? upload(p.get("file")) : "").put("date", now()).put("readed", 0);
        table("chats").put(message);
        r.put("result", out(chatOut(message, me)));
    }

    private void chatUser(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p), partner = num(p, "user"), last = num(p, "last");
        r.put("utc", SERVER_TIME.getOffset(System.currentTimeMillis()) / 3600000);
        List<JSONObject> messages = new ArrayList<>();
        for (JSONObject message : rows("chats")) {
            boolean between = message.getInt("from") == me && message.getInt("to") == partner || message.getInt("from") == partner && message.getInt("to") == me;
            if (between && message.getInt("id") > last) messages.add(chatOut(message, me));
        }
        list(r, messages);
    }

    private void chatList(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p);
        Map<Integer, Integer> news = new LinkedHashMap<>();
        for (JSONObject message : rows("chats")) {
            if (message.getInt("from") != me && message.getInt("to") != me) continue;
            int partner = message.getInt("from") == me ? message.getInt("to") : message.getInt("from");
            int unread = message.getInt("to") == me && message.optInt("readed") == 0 ? 1 : 0;
            news.put(partner, (news.containsKey(partner) ? news.get(partner) : 0) + unread);
        }
        List<JSONObject> chats = new ArrayList<>();
        for (Map.Entry<Integer, Integer> chat : news.entrySet()) chats.add(new JSONObject().put("chat_to", chat.getKey()).put("news", chat.getValue()));
        list(r, chats);
    }

    private void chatReaded(Map<String, String> p) throws Exception {
        int me = user(p), last = num(p, "last");
        for (JSONObject message : where("chats", "from", num(p, "user"), "to", me))
            if (message.getInt("id") <= last) message.put("readed", 1);
    }

    // ---- boards

    private boolean allowed(JSONObject board, int me) throws Exception {
        return board.optInt("private") == 0 || contains(array(board, "users"), me) || contains(array(board, "roles"), attendee(me).optInt("role"));
    }

    private JSONObject board(Map<String, String> p, int me) throws Exception {
        JSONObject board = row("boards", num(p, "board"));
        if (!allowed(board, me)) throw new ApiError(7, "Not allowed");
        return board;
    }

    private JSONObject boardOut(JSONObject message, int me) throws JSONException {
        JSONObject read = first("board_reads", "user", me, "board", message.getInt("board"));
        boolean readed = message.getInt("user") == me || read != null && message.getInt("id") <= read.getInt("last");
        return copy(message).put("readed", readed ? 1 : 0).put("times_liked", where("board_likes", "message", message.getInt("id")).size())
                .put("liked", first("board_likes", "message", message.getInt("id"), "user", me) == null ? 0 : 1);
    }

    private void boardMessages(Map<String, String> p, JSONObject r, boolean onlyUnread) throws Exception {
        int me = user(p);
        List<JSONObject> messages = new ArrayList<>();
        for (JSONObject message : where("board_messages", "board", board(p, me).getInt("id"))) {
            JSONObject out = boardOut(message, me);
            if (!onlyUnread || out.getInt("readed") == 0) messages.add(out);
        }
        list(r, messages);
    }

    private void boardAllowed(Map<String, String> p, JSONObject r) throws Exception {
        JSONObject board = board(p, user(p));
        r.put("result", new JSONObject().put("users", array(board, "users")).put("roles", array(board, "roles")));
    }

    private void boardAdd(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p);
        JSONObject message = new JSONObject().put("id", nextId("board_messages")).put("board", board(p, me).getInt("id")).put("user", me)
                .put("message", p.get("message")).put("date", now()).put("reply_of", num(p, "reply_of"));
        table("board_messages").put(message);
        r.put("result", boardOut(message, me));
    }

    private void boardLike(String action, Map<String, String> p) throws Exception {
        int me = user(p), id = row("board_messages", num(p, "message_id")).getInt("id");
        if (action.equals("board_set_message_like")) upsert("board_likes", "message", id, "user", me);
        else remove("board_likes", first("board_likes", "message", id, "user", me));
    }

    private void boardReaded(Map<String, String> p) throws Exception {
        int me = user(p), board = board(p, me).getInt("id"), last = 0;
        for (JSONObject message : where("board_messages", "board", board)) last = Math.max(last, message.getInt("id"));
        upsert("board_reads", "user", me, "board", board).put("last", last);
    }

    private int unread(JSONObject board, int me) throws JSONException {
        int news = 0;
        for (JSONObject message : where("board_messages", "board", board.getInt("id"))) news += 1 - boardOut(message, me).getInt("readed");
        return news;
    }

    private void boardNewsCount(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p), news = 0;
        for (JSONObject board : rows("boards")) if (allowed(board, me)) news += unread(board, me);
        r.put("result", new JSONObject().put("total_news", news));
    }

    // The boards the user may see; "readed" = their unread messages there
    private void boards(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p);
        List<JSONObject> boards = new ArrayList<>();
        for (JSONObject board : rows("boards"))
            if (allowed(board, me)) boards.add(pick(board, "id", "name", "color", "private", "desc", "disabled").put("readed", unread(board, me)));
        list(r, boards);
    }

    // ---- notifications

    private int lastNotificationRead(int me) {
        JSONObject read = first("notification_reads", "user", me);
        return read == null ? 0 : read.optInt("last");
    }

    private void notificationNews(Map<String, String> p, JSONObject r) throws Exception {
        int last = lastNotificationRead(user(p));
        List<JSONObject> news = new ArrayList<>();
        for (JSONObject notification : rows("notifications")) if (notification.getInt("id") > last) news.add(notification);
        list(r, news);
    }

    private void notificationReaded(Map<String, String> p) throws Exception {
        int me = user(p), last = nextId("notifications") - 1;
        if (p.containsKey("last_notification")) last = num(p, "last_notification");
        upsert("notification_reads", "user", me).put("last", Math.max(last, lastNotificationRead(me)));
    }

    private void notificationAdd(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p);
        if (attendee(me).optInt("is_organizer") != 1) throw new ApiError(7, "Only organizers can send notifications");
        JSONObject notification = new JSONObject().put("id", nextId("notifications")).put("user", me).put("message", p.get("message")).put("date", now());
        table("notifications").put(notification);
        r.put("result", out(notification));
    }

    // ---- agenda, documents, gallery, e-surveys

    private JSONObject sessionOut(JSONObject session, int me) throws Exception {
        int id = session.getInt("id");
        List<String> speakers = new ArrayList<>();
        JSONArray ids = array(session, "list_speakers");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject speaker = row("attendees", ids.getInt(i));
            speakers.add(speaker.optString("name") + " " + speaker.optString("last_name"));
        }
        double sum = 0;
        List<JSONObject> rates = where("session_rates", "session", id);
        for (JSONObject rate : rates) sum += rate.getInt("rate");
        JSONObject myRate = first("session_rates", "session", id, "user", me);
        return copy(session).put("speakers", String.join(", ", speakers))
                .put("my", first("agenda_my", "session", id, "user", me) == null ? 0 : 1)
                .put("rated", rates.isEmpty() ? 0 : sum / rates.size()).put("times_rated", rates.size())
                .put("my_rate", myRate == null ? 0 : myRate.getInt("rate")).put("assistance", where("agenda_my", "session", id).size());
    }

    private void sessions(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p);
        List<JSONObject> sessions = new ArrayList<>();
        for (JSONObject session : rows("sessions")) sessions.add(sessionOut(session, me));
        list(r, sessions);
    }

    // One rate per user and session: rating again replaces it
    private void sessionRate(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p);
        JSONObject session = row("sessions", num(p, "session"));
        upsert("session_rates", "user", me, "session", session.getInt("id")).put("rate", num(p, "rate"));
        r.put("result", pick(sessionOut(session, me), "rated", "times_rated", "my_rate"));
    }

    // Adds (my = 1) or removes the session from the user's agenda; a limited session takes up to "capacity" users
    private void sessionSetMy(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p);
        JSONObject session = row("sessions", num(p, "session")), mine = first("agenda_my", "user", me, "session", session.getInt("id"));
        if (num(p, "my") == 0) {
            remove("agenda_my", mine);
        } else if (mine == null) {
            if (session.optInt("limited") == 1 && where("agenda_my", "session", session.getInt("id")).size() >= session.optInt("capacity"))
                throw new ApiError(7, "Session full");
            upsert("agenda_my", "user", me, "session", session.getInt("id"));
        }
        JSONObject out = sessionOut(session, me);
        r.put("result", new JSONObject().put("my", out.getInt("my")).put("assistants", out.getInt("assistance")));
    }

    // Event documents plus the asking user's own ones (my = 1)
    private void documents(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p);
        List<JSONObject> documents = new ArrayList<>();
        for (JSONObject document : rows("documents"))
            if (document.optInt("owner") == 0 || document.optInt("owner") == me) documents.add(copy(document).put("my", document.optInt("owner") == me ? 1 : 0));
        list(r, documents);
    }

    private void galleries(Map<String, String> p, JSONObject r) throws Exception {
        user(p);
        List<JSONObject> galleries = new ArrayList<>();
        for (JSONObject gallery : rows("galleries")) {
            List<JSONObject> photos = where("gallery_photos", "gallery", gallery.getInt("id"));
            String cover = photos.isEmpty() ? "" : photos.get(0).getString("image");
            galleries.add(pick(gallery, "id", "name", "date").put("image", cover).put("thumb", cover).put("num_photos", photos.size()));
        }
        list(r, galleries);
    }

    private void galleryPhotos(Map<String, String> p, JSONObject r) throws Exception {
        user(p);
        List<JSONObject> photos = new ArrayList<>();
        for (JSONObject photo : where("gallery_photos", "gallery", row("galleries", num(p, "gallery")).getInt("id")))
            photos.add(pick(photo, "id", "image").put("thumb", photo.getString("image")));
        list(r, photos);
    }

    // Answers of an open e-survey, one per user and question (answering again replaces)
    private void surveyAnswer(Map<String, String> p) throws Exception {
        int me = user(p);
        JSONObject survey = row("esurveys", num(p, "survey"));
        if (survey.optInt("closed") == 1) throw new ApiError(7, "Survey closed");
        JSONArray answers = new JSONArray(p.get("answers"));
        for (int i = 0; i < answers.length(); i++)
            if (first("esurvey_questions", "id", answers.getJSONObject(i).getInt("question"), "survey", survey.getInt("id")) == null)
                throw new ApiError(8, "Unknown question");
        for (int i = 0; i < answers.length(); i++)
            upsert("esurvey_answers", "user", me, "survey", survey.getInt("id"), "question", answers.getJSONObject(i).getInt("question"))
                    .put("value", String.valueOf(answers.getJSONObject(i).get("value")));
    }

    // ---- meetings

    private void meetingRequest(Map<String, String> p) throws Exception {
        int me = user(p), invitee = attendee(num(p, "user")).getInt("id");
        DateTimeFormatter time = DateTimeFormatter.ofPattern("HH:mm:ss");
        LocalTime start = LocalTime.parse(p.get("time_start"));
        table("meetings").put(new JSONObject().put("id", nextId("meetings")).put("user_set", me).put("user_get", invitee).put("date", p.get("date"))
                .put("time_start", start.format(time)).put("time_end", start.plusMinutes(event().getInt("meeting_minutes")).format(time))
                .put("comment", p.containsKey("comment") ? p.get("comment") : "").put("status", 0));
    }

    private JSONObject meetingOut(JSONObject meeting, JSONObject times, int me) throws JSONException {
        return pick(meeting, "id", "comment", "status", "user_set", "user_get").put("date", times.getString("date"))
                .put("time_start", times.getString("time_start")).put("time_end", times.getString("time_end"))
                .put("user", meeting.getInt("user_set") == me ? meeting.getInt("user_get") : meeting.getInt("user_set"))
                .put("sender", String.valueOf(meeting.getInt("user_set")));
    }

    private List<JSONObject> mine(String table, int me) {
        List<JSONObject> mine = where(table, "user_set", me);
        mine.addAll(where(table, "user_get", me));
        return mine;
    }

    private void meetings(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p);
        List<JSONObject> meetings = new ArrayList<>();
        for (JSONObject meeting : mine("meetings", me)) meetings.add(meetingOut(meeting, meeting, me));
        list(r, meetings);
    }

    private int requestsLeft(int me) throws JSONException {
        return Math.max(0, event().getInt("meeting_slots_requests") - where("slot_meetings", "user_set", me).size());
    }

    // A user is busy in a slot when one of their meetings there is not declined
    private boolean busy(int slot, int user) throws JSONException {
        for (JSONObject meeting : mine("slot_meetings", user)) if (meeting.getInt("slot") == slot && meeting.getInt("status") != 2) return true;
        return false;
    }

    private void freeSlots(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p);
        List<JSONObject> slots = new ArrayList<>();
        for (JSONObject slot : rows("slots")) if (!busy(slot.getInt("id"), me)) slots.add(slot);
        list(r, slots);
    }

    private void slotRequest(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p), left = requestsLeft(me);
        r.put("request_left", left);
        if (left == 0) throw new ApiError(7, "No meeting requests left");
        int slot = row("slots", num(p, "slot")).getInt("id"), invitee = attendee(num(p, "user")).getInt("id");
        if (busy(slot, me) || busy(slot, invitee)) throw new ApiError(7, "Slot not available");
        table("slot_meetings").put(new JSONObject().put("id", nextId("slot_meetings")).put("slot", slot).put("user_set", me).put("user_get", invitee)
                .put("comment", p.containsKey("comment") ? p.get("comment") : "").put("status", 0));
        r.put("request_left", left - 1);
    }

    // Only the invited user answers: status 1 accept, 2 decline
    private void answerMeeting(String table, Map<String, String> p) throws Exception {
        int me = user(p);
        JSONObject meeting = row(table, num(p, "meeting"));
        if (meeting.getInt("user_get") != me) throw new ApiError(7, "Not allowed");
        meeting.put("status", num(p, "status"));
    }

    private void slotMeetings(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p);
        r.put("requests_left", requestsLeft(me));
        List<JSONObject> meetings = new ArrayList<>();
        for (JSONObject meeting : mine("slot_meetings", me)) {
            JSONObject slot = row("slots", meeting.getInt("slot"));
            meetings.add(meetingOut(meeting, slot, me).put("location", slot.getString("location")));
        }
        list(r, meetings);
    }

    // ---- tickets

    private void ticketAdd(Map<String, String> p, JSONObject r) throws Exception {
        JSONObject ticket = new JSONObject().put("id", nextId("tickets")).put("user", user(p)).put("subject", p.get("subject"))
                .put("message", p.get("message")).put("date", now()).put("state", 0).put("rate", 0);
        table("tickets").put(ticket);
        r.put("result", out(ticket));
    }

    private JSONObject ticket(Map<String, String> p) throws Exception {
        int me = user(p);
        JSONObject ticket = row("tickets", num(p, "ticket"));
        if (ticket.getInt("user") != me) throw new ApiError(7, "Not allowed");
        return ticket;
    }

    // ---- access control: the badge QR holds the attendee's "qr" code (its id is accepted too)

    private void accessList(Map<String, String> p, JSONObject r) throws Exception {
        user(p);
        List<JSONObject> codes = new ArrayList<>();
        for (JSONObject attendee : where("attendees", "state", 1))
            codes.add(new JSONObject().put("id", attendee.getInt("id")).put("code", attendee.optString("qr"))
                    .put("name", attendee.optString("name") + " " + attendee.optString("last_name")).put("email", attendee.optString("mail")));
        list(r, codes);
    }

    private void accessAdd(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p);
        JSONObject attendee = first("attendees", "qr", p.get("user"), "state", 1);
        if (attendee == null) attendee = first("attendees", "id", p.get("user"), "state", 1);
        if (attendee == null) throw new ApiError(6, "Code not valid");
        table("access").put(new JSONObject().put("user", attendee.getInt("id")).put("date", now()).put("by", me));
        r.put("id", attendee.getInt("id"));
    }

    private void accessScans(Map<String, String> p) throws Exception {
        int me = user(p);
        JSONArray scans = new JSONArray(p.get("scans"));
        for (int i = 0; i < scans.length(); i++) {
            JSONObject scan = scans.getJSONObject(i);
            table("access_scans").put(new JSONObject().put("user", attendee(scan.getInt("user")).getInt("id")).put("room", scan.getInt("room"))
                    .put("session", scan.getInt("session")).put("by", me).put("date", now()));
        }
    }

    // ---- leads: the scanned badge QR holds the attendee's "qr" code

    private void leadAdd(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p);
        JSONObject attendee = first("attendees", "qr", p.get("code"));
        if (attendee == null) throw new ApiError(6, "Code not valid");
        upsert("leads", "user", me, "attendee", attendee.getInt("id")).put("date", now());
        r.put("result", new JSONObject().put("id", attendee.getInt("id")));
    }

    private void leads(Map<String, String> p, JSONObject r) throws Exception {
        List<JSONObject> leads = new ArrayList<>();
        for (JSONObject lead : where("leads", "user", user(p))) leads.add(new JSONObject().put("id", lead.getInt("attendee")));
        list(r, leads);
    }

    // ---- polls: votes are counted from poll_votes, one per user and poll (voting again replaces)

    private JSONObject pollOut(JSONObject poll, int me) throws JSONException {
        int id = poll.getInt("id");
        JSONArray answers = new JSONArray();
        for (JSONObject answer : where("poll_answers", "poll", id))
            answers.put(pick(answer, "id", "answer").put("votes", where("poll_votes", "poll", id, "answer", answer.getInt("id")).size()));
        JSONObject myVote = first("poll_votes", "poll", id, "user", me);
        return pick(poll, "id", "question", "screen", "results", "closed", "state", "play").put("votes", where("poll_votes", "poll", id).size())
                .put("my_vote", myVote == null ? "" : String.valueOf(myVote.getInt("answer"))).put("answers", answers);
    }

    private void polls(Map<String, String> p, JSONObject r) throws Exception {
        int me = user(p);
        List<JSONObject> polls = new ArrayList<>();
        for (JSONObject poll : rows("polls")) polls.add(pollOut(poll, me));
        list(r, polls);
    }

    private void pollVote(Map<String, String> p) throws Exception {
        int me = user(p);
        JSONObject poll = row("polls", num(p, "poll"));
        if (poll.optInt("closed") == 1) throw new ApiError(7, "Poll closed");
        JSONObject answer = first("poll_answers", "id", num(p, "answer"), "poll", poll.getInt("id"));
        if (answer == null) throw new ApiError(6, "Answer not found");
        upsert("poll_votes", "user", me, "poll", poll.getInt("id")).put("answer", answer.getInt("id")).put("date", now());
    }

    // ---- store helpers

    private int user(Map<String, String> p) throws ApiError {
        JSONObject token = first("tokens", "token", p.get("token"));
        if (token == null) throw new ApiError(2, "Invalid token");
        return token.optInt("user");
    }

    private JSONObject event() throws JSONException {
        return table("events").getJSONObject(0);
    }

    private JSONObject account(String mail) {
        for (JSONObject attendee : rows("attendees")) if (attendee.optString("mail").equalsIgnoreCase(mail)) return attendee;
        return null;
    }

    private JSONObject attendee(int id) throws ApiError {
        return row("attendees", id);
    }

    private List<JSONObject> rows(String table) {
        JSONArray rows = table(table);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) list.add(rows.optJSONObject(i));
        return list;
    }

    // Rows whose keys equal the given values (compared as text): where(table, key1, value1, key2, value2, ...)
    private List<JSONObject> where(String table, Object... keyValues) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows(table)) {
            boolean match = true;
            for (int i = 0; i < keyValues.length; i += 2) match &= String.valueOf(keyValues[i + 1]).equals(row.optString((String) keyValues[i]));
            if (match) found.add(row);
        }
        return found;
    }

    private JSONObject first(String table, Object... keyValues) {
        List<JSONObject> found = where(table, keyValues);
        return found.isEmpty() ? null : found.get(0);
    }

    private JSONObject row(String table, int id) throws ApiError {
        JSONObject row = first(table, "id", id);
        if (row == null) throw new ApiError(6, "Not found: " + table + " " + id);
        return row;
    }

    private JSONObject upsert(String table, Object... keyValues) throws JSONException {
        JSONObject row = first(table, keyValues);
        if (row != null) return row;
        row = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) row.put((String) keyValues[i], keyValues[i + 1]);
        table(table).put(row);
        return row;
    }

    private void remove(String table, JSONObject row) {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) if (rows.opt(i) == row) rows.remove(i);
    }

    private int nextId(String table) {
        int max = 0;
        for (JSONObject row : rows(table)) max = Math.max(max, row.optInt("id"));
        return max + 1;
    }

    private String upload(String base64) {
        String path = "/img/upload" + (uploads.size() + 1) + ".jpg";
        uploads.put(path, Base64.getMimeDecoder().decode(base64));
        return path;
    }

    private static int num(Map<String, String> p, String key) {
        return Integer.parseInt(p.get(key).trim());
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(SERVER_TIME);
        return format.format(new Date());
    }

    private static JSONObject copyParams(JSONObject row, Map<String, String> p, String... keys) throws JSONException {
        for (String key : keys) if (p.containsKey(key)) row.put(key, p.get(key));
        return row;
    }

    private static JSONArray array(JSONObject row, String key) {
        return row.optJSONArray(key) == null ? new JSONArray() : row.optJSONArray(key);
    }

    private static boolean contains(JSONArray array, int value) {
        for (int i = 0; i < array.length(); i++) if (array.optInt(i) == value) return true;
        return false;
    }

    private static JSONObject copy(JSONObject row) throws JSONException {
        return new JSONObject(row.toString());
    }

    private static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject picked = new JSONObject();
        for (String key : keys) picked.put(key, row.get(key));
        return picked;
    }

    // ---- replies

    private String abs(String path) {
        return path.startsWith("/") ? url() + path : path;
    }

    // Copy of a row for a reply, with stored image paths made absolute URLs of this server
    private JSONObject out(JSONObject row) throws JSONException {
        JSONObject out = copy(row);
        for (String key : IMAGE_KEYS) if (out.opt(key) instanceof String) out.put(key, abs(out.getString(key)));
        return out;
    }

    // total + results, optionally keeping only some keys of each row
    private void list(JSONObject r, List<JSONObject> rows, String... keys) throws JSONException {
        JSONArray results = new JSONArray();
        for (JSONObject row : rows) results.put(out(keys.length == 0 ? row : pick(row, keys)));
        r.put("total", results.length()).put("results", results);
    }
}
