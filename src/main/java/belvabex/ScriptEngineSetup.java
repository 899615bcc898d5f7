/*
 * Fills the inherited engine field with the JavaScript engine looked up by name; getEngineByName
 * returns null if no engine of that name is installed.
 */
package belvabex;

import javax.script.ScriptEngineManager;

public final class ScriptEngineSetup extends ScriptEngineBase {

    private final ScriptEngineManager scriptEngineManager = new ScriptEngineManager();

    protected final void setup() {
        engine = scriptEngineManager.getEngineByName("javascript");
    }
}
