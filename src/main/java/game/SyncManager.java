package game;

import java.util.Vector;

public final class SyncManager {
    public static final byte nullTag = 0;
    public static final byte keyBody = 1;
    public static final byte keyChannel = 2;
    public static final byte keyCode = 3;
    public static final byte keyFilter = 4;
    public static final byte keyGroup = 5;
    public static final byte keyHash = 6;
    public static final byte keyHeader = 7;
    public static final byte keyHost = 8;
    public static final byte keyId = 9;
    public static final byte keyLabel = 10;
    public static final byte keyLevel = 11;
    public static final byte keyMeta = 12;
    public static final byte keyPort = 13;
    public static final byte keyRef = 14;
    public static final byte keyRoute = 15;
    public static final byte keyScope = 16;
    public static final byte keyState = 17;
    public static final byte keyStatus = 18;
    public static final byte keySubscription = 19;
    public static final byte keyTarget = 20;
    public static final byte keyTimestamp = 21;
    public static final byte keyToken = 22;
    public static final byte keyVersion = 23;
    public static GameClient session;
    public static ScoreForm responder;
    public static Vector pendingQueue = new Vector();
    public static HttpRequest currentRequest;
    public static short sequenceNumber;

    public static String loadFromStore() {
        return "";
    }

    public static void saveToStore(String userId) {
    }
}
