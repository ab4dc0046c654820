/*
 * Stand-in for the app's servers: a refused request of the backend stand-in.
 */
package backend;

/**
 * A request the stand-in refuses: the reply carries this non-zero code and message (and the
 * error number when one is given) instead of data.
 */
public class Refusal extends Exception {
    /** Generic refusal, e.g. a wrong password or a wrong SMS code. */
    public static final int FAILED = 1;
    /** The phone or the name is already taken (the register screens check for 11). */
    public static final int TAKEN = 11;
    /** The object asked for is gone (the detail screens check for 20). */
    public static final int GONE = 20;

    final int code;
    final String errorNo;

    public Refusal(int code, String msg) {
        this(code, msg, null);
    }

    public Refusal(int code, String msg, String errorNo) {
        super(msg);
        this.code = code;
        this.errorNo = errorNo;
    }
}
