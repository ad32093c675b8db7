package game;

public final class HttpRequest {
    public String url;

    public HttpRequest(String url, byte[] key, byte opcode) {
        this.url = url;
    }

    public void putParam(byte key, Object value) {
    }

    public Object getResponseValue(byte key) {
        return null;
    }
}
