package app.piv.keys.ec;

/**
 * CurveDescriptor is a marker interface for elliptic curve descriptions.
 *
 */
public interface CurveDescriptor
{

}
