// Stand-in for the app's OA server: one group of jobs' paths, kept in a file of its own and asked in
// turn (see OaServer.start) for each request that OaServer itself does not answer.
package oastub;

import java.io.IOException;

public interface Area {
    /** Answers the request when its path and flag are this area's; false leaves it to the others. */
    boolean serve(Request request) throws IOException;
}
