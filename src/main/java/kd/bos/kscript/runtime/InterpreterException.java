/*
 * An interpreter error that can carry the script line where it occurred and that line's text, both
 * appended to getMessage. The line number comes from a code object's position or from
 * setErrorLineNum. setErrorLineCode then looks up that line's text in a Source, so it must be
 * called after the line number is known. infoId and args are set through chainable setters and are
 * only stored here.
 */
package kd.bos.kscript.runtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.kscript.dom.CodeObject;
import kd.bos.kscript.parser.Source;

public class InterpreterException extends Exception
{
	private String infoId;

	private List args = new ArrayList();

	private int errorLineNum;

	private String errorLineCode;

	/**
	 * Kept apart from the exception cause; only its setter assigns it.
	 */
	private Throwable origException;

	public InterpreterException(String message)
	{
		super(message);
	}

	public InterpreterException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public InterpreterException(String message, CodeObject codeObject)
	{
		this(message, codeObject, null);
	}

	public InterpreterException(String message, CodeObject codeObject, Throwable cause)
	{
		super(message, cause);
		// A missing code object or position leaves the line at 0, meaning unknown, which
		// suppresses the line suffix.
		if ((codeObject != null) && (codeObject.position != null)) {
			this.errorLineNum = codeObject.position.beginLine;
		}
	}

	public InterpreterException setInfoId(String infoId)
	{
		this.infoId = infoId;
		return this;
	}

	public InterpreterException addArg(Object arg)
	{
		this.args.add(arg);
		return this;
	}

	public InterpreterException setErrorLineCode(Source source)
	{
		// Does nothing when no line is known; a line beyond the source leaves the code null.
		if ((source != null) && (this.errorLineNum > 0)) {
			this.errorLineCode = source.getLine(this.errorLineNum);
		}
		return this;
	}

	public int getErrorLineNum()
	{
		return this.errorLineNum;
	}

	public void setErrorLineNum(int errorLineNum)
	{
		this.errorLineNum = errorLineNum;
	}

	public Throwable getOrigException()
	{
		return this.origException;
	}

	public void setOrigException(Throwable origException)
	{
		this.origException = origException;
	}

	public String getMessage()
	{
		String message = super.getMessage();
		if (this.errorLineNum > 0) {
			message += " (line " + this.errorLineNum + (this.errorLineCode == null ? ")" : ": " + this.errorLineCode.trim() + ")");
		}
		return message;
	}
}
