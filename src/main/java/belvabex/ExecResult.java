package belvabex;

import java.util.List;

/** holds a return code and the response lines */
public final class ExecResult {
	public int returnCode;
	public String[] response;
	public List output;
	
	/** constructor */
	public ExecResult(int returnCode, List output) {
		this.returnCode = returnCode;
		this.output = output;
		// response is a separate array made at construction, so later changes to output do not
		// show in it. A null output throws here.
		this.response = (String[]) output.toArray(new String[output.size()]);
	}
}
