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
        userId = SyncManager.loadFromStore();
        anonymous = userId == "";
        SyncManager.sequenceNumber = (short) (new Random()).nextInt();
        SyncManager.currentRequest = new HttpRequest(url, key, (byte) 22);
        this.clientVersion = clientVersion;
        this.appId = appId;
    }

    public final void setUrl(String s) {
        url = s;
        if (SyncManager.currentRequest != null) {
            SyncManager.currentRequest.url = url;
        }
    }

    public final void handleResponse(HttpRequest httprequest) {
        Integer integer;
        if ((integer = (Integer) httprequest.getResponseValue(SyncManager.keyResult)) != null &&
                integer.intValue() == 0) {
            String s = (String) httprequest.getResponseValue
                        (SyncManager.keyUserId);
            if (!userId.equals(s)) {
                userId = s;
                SyncManager.saveToStore(userId);
                anonymous = false;
            }
        }
    }

    public final void sendPing() {
        HttpRequest httprequest = new HttpRequest(url, key, (byte) 20);
        SyncManager.pendingQueue.addElement(httprequest);

    }

    public final void sendJoin(int i, int j, String s, String s1, String s2) {
        HttpRequest httprequest = new HttpRequest(url, key, (byte) 8);
        httprequest.putParam(SyncManager.keyTarget, new Integer(i));
        httprequest.putParam(SyncManager.keyCode, extraData);
        enqueue(httprequest, j, s, s1, s2);
    }

    public final void sendCreate(String s, int i, int j, String s1, String s2, String s3) {
        HttpRequest httprequest = new HttpRequest(url, key, (byte) 9);
        httprequest.putParam(SyncManager.keyId, s);
        httprequest.putParam(SyncManager.keyMeta, new Integer(i));
        enqueue(httprequest, j, s1, s2, s3);
    }

    private static void enqueue(HttpRequest httprequest, int i, String s, String s1, String s2) {
        if (s == null || s.length() == 0) {
            s = "{i}$${p,2}. {un} ({s})$${ui}";
        }
        if (s2 == null) {
            s2 = "";
        }
        httprequest.putParam(SyncManager.keyScope, new Integer(i));
        httprequest.putParam(SyncManager.keyTimestamp, s);
        httprequest.putParam(SyncManager.keyToken, s1);
        httprequest.putParam(SyncManager.keyFilter, s2);
        SyncManager.pendingQueue.addElement(httprequest);
    }

    public final void sendStoreData(long id, byte data[], byte type, String tags[], String s) {
        HttpRequest httprequest = new HttpRequest(url, key, (byte) 6);
        httprequest.putParam(SyncManager.keyScore, new Long(id));
        httprequest.putParam(SyncManager.keyCode, extraData);
        httprequest.putParam(SyncManager.keyData, data);
        httprequest.putParam(SyncManager.keyDataLength, new Integer(data.length));
        httprequest.putParam(SyncManager.keyType, new Byte(type));
        httprequest.putParam(SyncManager.keyTags, tags);
        httprequest.putParam(SyncManager.keyTimestamp, s);
        SyncManager.pendingQueue.addElement(httprequest);

    }

    public final void sendClientInfo(String s) {
        handler = null;
        platformId = s == null ? "-" : s;
        s = System.getProperty("microedition.platform");
        SyncManager.responder.onMessage("PlatformID: " + s);
        HttpRequest httprequest = new HttpRequest(url, null, (byte) 70);
        httprequest.putParam(SyncManager.keyAppId, appId);
        httprequest.putParam(SyncManager.keyClientVersion, clientVersion);
        httprequest.putParam(SyncManager.keySerial, serial);
        httprequest.putParam(SyncManager.keyUserId, userId);
        httprequest.putParam(SyncManager.keyPlatformId, platformId);
        httprequest.putParam(SyncManager.keyPort, "4.0.1.J2ME");
        if (s != null) {
            httprequest.putParam(SyncManager.keyPlatform, s);
        }
        if (secret != null) {
            httprequest.putParam(SyncManager.keySecret, secret);
        }
        if (subscriptionId != null) {
            httprequest.putParam(SyncManager.keySubscription, subscriptionId);
        }
        if (midletVersion != null) {
            httprequest.putParam(SyncManager.keyMidletVersion, midletVersion);
        }
        SyncManager.pendingQueue.addElement(httprequest);
    }

}
