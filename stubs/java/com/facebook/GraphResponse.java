// Stand-in for the Facebook SDK (not served by Maven Central): the Graph response handed to
// callbacks; the app reads nothing from it.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
