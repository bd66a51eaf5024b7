// Stand-in for the mall backend: one API path's handler, registered with MallBackend.route(path, route).
package mallbackend;

public interface Route {

    /** Reads the request from call and answers through one of call's reply methods. */
    void handle(Call call) throws Exception;
}
