/*
 * Stand-in for the app's servers: one JSON route of the backend stand-in.
 */
package backend;

/**
 * Answers one JSON path. The returned object (a Gson JsonElement, a Map, a List, a String, a
 * number or null) becomes the reply's "data" with code 0; a {@link Refusal} becomes a reply with
 * its code and message.
 */
public interface Route {
    Object answer(Call call) throws Refusal;
}
