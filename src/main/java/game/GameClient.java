/*
 * Builds request objects for a remote score service and appends them to a queue held in
 * SyncManager statics. The constructor registers this instance and the response sink with
 * SyncManager, reads app properties and loads the stored user id. Each send method creates an
 * HttpRequest with a message type number, fills its parameters and adds it to
 * SyncManager.pendingQueue. handleResponse reads a finished request's result and, on success,
 * adopts and stores the user id the server returned.
 */
package game;

import java.util.Random;

import javax.microedition.midlet.MIDlet;

public final class GameClient {
    public String serial = "";
    public String secret;
    public String subscriptionId;
    public static String platformId;
    public String extraData = "";
    public PlayerList handler;
    public boolean anonymous;
    public byte[] key;
    public static byte emptyBytes[] = new byte[0];
    public String url = "http://neutron.exitgames.com/router/";
    public String appId;
    public String userId = "";
    private String clientVersion;
    public String midletVersion;

    public GameClient(MIDlet midlet, String appId, String clientVersion, ScoreForm responder) {
        SyncManager.session = this;
        SyncManager.responder = responder;
        if (midlet.getAppProperty("Serial") != null) {
            serial = midlet.getAppProperty("Serial");
        }
        if (midlet.getAppProperty("MIDlet-Version") != null) {
            midletVersion = midlet.getAppProperty("MIDlet-Version");
        }
        if (subscriptionId == null) {
            subscriptionId = midlet.getAppProperty("UPSUBID");
        }
        // userId comes from persistent storage, and anonymous is derived from it on the next line,
        // so the store must be read first.
        userId = SyncManager.loadFromStore();
        anonymous = userId == "";
        // The random int is truncated to its low 16 bits.
        SyncManager.sequenceNumber = (short) (new Random()).nextInt();
        SyncManager.currentRequest = new HttpRequest(url, key, (byte) 22);
        this.clientVersion = clientVersion;
        this.appId = appId;
    }

    public final void setUrl(String s) {
        // The request built in the constructor is updated too, so it targets the same URL as later
        // requests.
        url = s;
        if (SyncManager.currentRequest != null) {
            SyncManager.currentRequest.url = url;
        }
    }

    public final void handleResponse(HttpRequest request) {
        Integer code = (Integer) request.getResponseValue(SyncManager.keyResult);
        // Only a result code of 0 touches the user id; a missing or different code leaves it
        // unchanged.
        if (code != null && code.intValue() == 0) {
            String id = (String) request.getResponseValue(SyncManager.keyUserId);
            // When the returned id equals the current one, the store write is skipped, so repeated
            // successes do not rewrite storage.
            if (!userId.equals(id)) {
                userId = id;
                SyncManager.saveToStore(userId);
                anonymous = false;
            }
        }
    }

    public final void sendPing() {
        HttpRequest request = new HttpRequest(url, key, (byte) 20);
        SyncManager.pendingQueue.addElement(request);

    }

    public final void sendJoin(int i, int j, String s, String s1, String s2) {
        HttpRequest request = new HttpRequest(url, key, (byte) 8);
        request.putParam(SyncManager.keyTarget, new Integer(i));
        request.putParam(SyncManager.keyCode, extraData);
        enqueue(request, j, s, s1, s2);
    }

    public final void sendCreate(String s, int i, int j, String s1, String s2, String s3) {
        HttpRequest request = new HttpRequest(url, key, (byte) 9);
        request.putParam(SyncManager.keyId, s);
        request.putParam(SyncManager.keyMeta, new Integer(i));
        enqueue(request, j, s1, s2, s3);
    }

    /**
     * This is the shared tail of sendJoin and sendCreate. A null or empty s falls back to a
     * default template and a null s2 becomes an empty string; then all four values are set and the
     * request is queued.
     */
    private static void enqueue(HttpRequest request, int i, String s, String s1, String s2) {
        if (s == null || s.length() == 0) {
            s = "{i}$${p,2}. {un} ({s})$${ui}";
        }
        if (s2 == null) {
            s2 = "";
        }
        request.putParam(SyncManager.keyScope, new Integer(i));
        request.putParam(SyncManager.keyTimestamp, s);
        request.putParam(SyncManager.keyToken, s1);
        request.putParam(SyncManager.keyFilter, s2);
        SyncManager.pendingQueue.addElement(request);
    }

    public final void sendStoreData(long score, byte data[], byte type, String tags[], String s) {
        HttpRequest request = new HttpRequest(url, key, (byte) 6);
        request.putParam(SyncManager.keyScore, new Long(score));
        request.putParam(SyncManager.keyCode, extraData);
        request.putParam(SyncManager.keyData, data);
        // data must not be null, because its length is sent with it.
        request.putParam(SyncManager.keyDataLength, new Integer(data.length));
        request.putParam(SyncManager.keyType, new Byte(type));
        request.putParam(SyncManager.keyTags, tags);
        request.putParam(SyncManager.keyTimestamp, s);
        SyncManager.pendingQueue.addElement(request);

    }

    public final void sendClientInfo(String platform) {
        handler = null;
        // A null platform argument is recorded as "-" in the static platformId. The parameter is
        // then reused to hold the device's microedition.platform system property.
        platformId = platform == null ? "-" : platform;
        platform = System.getProperty("microedition.platform");
        SyncManager.responder.onMessage("PlatformID: " + platform);
        HttpRequest request = new HttpRequest(url, null, (byte) 70);
        request.putParam(SyncManager.keyAppId, appId);
        request.putParam(SyncManager.keyClientVersion, clientVersion);
        request.putParam(SyncManager.keySerial, serial);
        request.putParam(SyncManager.keyUserId, userId);
        request.putParam(SyncManager.keyPlatformId, platformId);
        request.putParam(SyncManager.keyPort, "4.0.1.J2ME");
        // The optional fields are added only when present, so no parameter is ever put with a null
        // value.
        if (platform != null) {
            request.putParam(SyncManager.keyPlatform, platform);
        }
        if (secret != null) {
            request.putParam(SyncManager.keySecret, secret);
        }
        if (subscriptionId != null) {
            request.putParam(SyncManager.keySubscription, subscriptionId);
        }
        if (midletVersion != null) {
            request.putParam(SyncManager.keyMidletVersion, midletVersion);
        }
        SyncManager.pendingQueue.addElement(request);
    }

}
