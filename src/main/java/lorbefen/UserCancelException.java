package lorbefen;

/**
 * Thrown by a background task when the user cancelled it (BackgroundTask2.throwIfCancelled).
 */
public class UserCancelException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so it can leave task code that declares no exceptions.
     */
    public UserCancelException()
    {
        super("Cancelled by the user");
    }
}
