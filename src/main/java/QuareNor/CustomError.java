package QuareNor;

/**
 * The project's checked exception, thrown where stored data can't be read or written.
 */
public class CustomError extends Exception {

    public CustomError(String message, Throwable cause) {
        super(message, cause);
    }
}
