package stubserver;

/**
 * Stand-in for the app's server: one handler of the local server. The returned object is written
 * by Gson as the whole response body; a returned String is sent as is, a byte[] as a PNG image.
 */
public interface Route {
    Object handle(Req r) throws Exception;
}
