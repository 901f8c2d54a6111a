package kd.bos.kscript.util;

/**
 * The platform's request context, handed on to the object loader; nothing is read from it here.
 */
public class Context
{
}
