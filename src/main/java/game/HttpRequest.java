package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// One call to the scores server: an HTTP POST whose body is written with
// DataOutputStream (big-endian):
//
//   request : 'N' opcode:byte seq:short keyLen:short (-1 = no key) key bytes n:ubyte n*param
//   answer  : 'N' opcode:byte seq:short (both echoed) n:ubyte n*param
//   param   : key:byte tag:byte value
//   tags    : 'b' Byte, 'i' Integer, 'l' Long, 's' String (writeUTF),
//             'x' byte[] (int length + bytes), 'a' String[] (short count + writeUTF each)
//
// The return code is the answer's Integer under SyncManager.keyResult, 0 = OK.
// Failures here are codes above 0: 1000 no connection or I/O error before the
// status, 1001 HTTP status not 200, 1002 a bad answer (or a code below 0).
public final class HttpRequest {
    public String url;
    public byte opcode;
    private short seq;
    private byte[] key;
    private Hashtable params = new Hashtable();
    private Hashtable answer = new Hashtable();
    private volatile HttpConnection conn;
    private volatile boolean aborted;

    public HttpRequest(String url, byte[] key, byte opcode) {
        this.url = url;
        this.key = key;
        this.opcode = opcode;
        // Each request takes the next number. The answer must echo it to be accepted.
        seq = SyncManager.sequenceNumber++;
    }

    // A null value is left out.
    public final void putParam(byte k, Object value) {
        if (value != null) {
            // A later put under the same key replaces the earlier value.
            params.put(new Byte(k), value);
        }
    }

    // A value of the answer, or null.
    public final Object getResponseValue(byte k) {
        return answer.get(new Byte(k));
    }

    // Closes the connection from another thread.
    public final void abort() {
        // The flag is raised before closing. execute checks it right after opening, which catches
        // an abort that comes before conn is set.
        aborted = true;
        close(conn);
    }

    // Blocking: sends the request, reads the answer, returns the return code.
    public final int execute() {
        // Stays 1000 up to a good status, then becomes 1002.
        int fail = 1000;
        HttpConnection c = null;
        DataInputStream in = null;
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeByte('N');
            d.writeByte(opcode);
            d.writeShort(seq);
            if (key == null) {
                d.writeShort(-1);
            } else {
                d.writeShort(key.length);
                d.write(key);
            }
            // The count takes a single byte, so at most 255 params can be sent.
            d.writeByte(params.size());
            // Hashtable order is not fixed, so params go out in any order and are matched by key.
            for (Enumeration e = params.keys(); e.hasMoreElements();) {
                Byte k = (Byte) e.nextElement();
                d.writeByte(k.byteValue());
                writeValue(d, params.get(k));
            }
            // The whole body is built before connecting so that Content-Length is known.
            byte[] body = b.toByteArray();
            c = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            conn = c;
            if (aborted) {
                return fail;
            }
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            c.setRequestProperty("Content-Length", String.valueOf(body.length));
            OutputStream out = c.openOutputStream();
            out.write(body);
            out.close();
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                return 1001;
            }
            fail = 1002;
            in = c.openDataInputStream();
            // The checks short-circuit, and any mismatch returns 1002.
            if (in.readByte() != 'N' || in.readByte() != opcode || in.readShort() != seq) {
                return fail;
            }
            for (int n = in.readUnsignedByte(); n > 0; n--) {
                byte k = in.readByte();
                answer.put(new Byte(k), readValue(in));
            }
            // A missing result throws NullPointerException and a wrong type throws
            // ClassCastException. Both are caught and give 1002.
            int code = ((Integer) answer.get(new Byte(SyncManager.keyResult))).intValue();
            // A negative server code is turned into 1002, so execute returns 0 or a positive code.
            return code < 0 ? fail : code;
        } catch (Exception e) {
            return fail;
        } finally {
            // Runs on every path, including the early returns.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            close(c);
        }
    }

    private static void writeValue(DataOutputStream d, Object v) throws IOException {
        if (v instanceof Byte) {
            d.writeByte('b');
            d.writeByte(((Byte) v).byteValue());
        } else if (v instanceof Integer) {
            d.writeByte('i');
            d.writeInt(((Integer) v).intValue());
        } else if (v instanceof Long) {
            d.writeByte('l');
            d.writeLong(((Long) v).longValue());
        } else if (v instanceof String) {
            d.writeByte('s');
            d.writeUTF((String) v);
        } else if (v instanceof byte[]) {
            byte[] a = (byte[]) v;
            d.writeByte('x');
            d.writeInt(a.length);
            d.write(a);
        } else if (v instanceof String[]) {
            String[] a = (String[]) v;
            d.writeByte('a');
            d.writeShort(a.length);
            for (int i = 0; i < a.length; i++) {
                // A null element is sent as an empty string.
                d.writeUTF(a[i] == null ? "" : a[i]);
            }
        } else {
            // An unsupported type fails before connecting, so execute returns 1000.
            throw new IOException("type");
        }
    }

    private static Object readValue(DataInputStream in) throws IOException {
        switch (in.readByte()) {
            case 'b':
                return new Byte(in.readByte());
            case 'i':
                return new Integer(in.readInt());
            case 'l':
                return new Long(in.readLong());
            case 's':
                return in.readUTF();
            case 'x': {
                // A negative length throws and is caught by execute as 1002.
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                return a;
            }
            case 'a': {
                String[] a = new String[in.readShort()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readUTF();
                }
                return a;
            }
        }
        // An unknown tag ends the read, and execute returns 1002.
        throw new IOException("tag");
    }

    private static void close(HttpConnection c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }
}
