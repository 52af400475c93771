package imm.immprogram.com.Lib;

/**
 * Declares no fields or methods, so it holds no state or behaviour.
 */
public class CommonFunction {
}
