// Stand-in for the app's API server (which can't be had): the state it keeps, per user (token).
package apistub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class State {

    static final class User {
        final int id;
        final String token;
        String openId;            // null while a tourist
        String nickname = "";
        String avatar = "";
        String mobile = "";       // empty until BindMobile_Validate
        String gender = "";       // "1" male, "0" female, "" unset
        String height = "0";
        String weight = "0";
        String birthday = "0001"; // year
        long balanceCents;
        final List<Fat> fats = new ArrayList<>();                   // upload order
        final Map<String, Photo> photos = new LinkedHashMap<>();    // upload order
        final Map<String, Packet> packets = new HashMap<>();
        final List<Entry> journal = new ArrayList<>();

        User(int id) {
            this.id = id;
            this.token = UUID.randomUUID().toString().replace("-", "");
        }

        boolean hasBodyData() {
            return !gender.isEmpty() && !"0".equals(height) && !"0".equals(weight) && !"0001".equals(birthday);
        }
    }

    /** One body-fat record: the uploaded form fields as sent. */
    static final class Fat {
        final int dataId;
        final Map<String, String> fields;
        final String testTime;

        Fat(int dataId, Map<String, String> fields, String testTime) {
            this.dataId = dataId;
            this.fields = fields;
            this.testTime = testTime;
        }

        double num(String field) {
            try {
                return Double.parseDouble(fields.get(field));
            } catch (Exception e) {
                return 0;
            }
        }
    }

    static final class Photo {
        final String aid;
        final String fileName;
        final List<String> dishNames;
        String dishName;     // last one asked for through Photo/Detail
        String answer;       // set by Photo/Correct
        boolean shared;

        Photo(String aid, String fileName, List<String> dishNames) {
            this.aid = aid;
            this.fileName = fileName;
            this.dishNames = dishNames;
        }
    }

    static final class Packet {
        final long cents;
        boolean opened;

        Packet(long cents) {
            this.cents = cents;
        }
    }

    static final class Entry {
        final String title;
        final String handleOn;
        final String handleNo;
        final long cents;    // > 0 credit, < 0 withdrawal

        Entry(String title, String handleOn, String handleNo, long cents) {
            this.title = title;
            this.handleOn = handleOn;
            this.handleNo = handleNo;
            this.cents = cents;
        }
    }

    static final class Sms {
        final User user;
        final String mobile;
        final String code;

        Sms(User user, String mobile, String code) {
            this.user = user;
            this.mobile = mobile;
            this.code = code;
        }
    }

    final Map<String, User> byToken = new HashMap<>();
    final Map<String, User> byOpenId = new HashMap<>();
    final Map<String, Sms> smsByVToken = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();   // uploaded files by name, served under /files/
    int nextUser = 1;
    int nextDataId = 1;
    // Not put back by reset(): photo and avatar addresses carry the aid, and the app's image
    // cache outlives a reset, so they stay unique for the whole run.
    static int nextAid = 1001;
    int nextRid = 5001;
    int nextNo = 1;

    User newUser() {
        User u = new User(nextUser++);
        byToken.put(u.token, u);
        return u;
    }

    void addEntry(User u, String title, long cents) {
        String now = now();
        String no = now.replaceAll("[^0-9]", "") + String.format(Locale.US, "%04d", nextNo++);
        u.journal.add(new Entry(title, now, no, cents));
        u.balanceCents += cents;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date());
    }
}
