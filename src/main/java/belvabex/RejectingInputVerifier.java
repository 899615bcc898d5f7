package belvabex;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

//rejects every input, so focus cannot leave the component

public final class RejectingInputVerifier
extends InputVerifier
{
    /**
     * To let focus leave again, remove or replace this verifier on the component.
     */
    @Override
    public final boolean verify(final JComponent input)
    {
        return false;
    }
}
