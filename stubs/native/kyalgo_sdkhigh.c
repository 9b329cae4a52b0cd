/*
 * Stand-in for libkyalgo_sdkhigh.so, the vendor's high-version ADAS algorithm library (loaded by
 * adashigh.ControllerHigh; its Java face is the stand-in com.quamedex.Adas). No Java method is
 * bound to it, so it only has to exist for System.loadLibrary.
 */
int kyalgo_sdkhigh_stand_in(void)
{
    return 0;
}
