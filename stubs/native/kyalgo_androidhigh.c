/*
 * Stand-in for libkyalgo_androidhigh.so, the JNI layer of the vendor's high-version ADAS engine
 * (loaded by adashigh.ControllerHigh; its Java face is the stand-in com.quamedex.Adas). No Java
 * method is bound to it, so it only has to exist for System.loadLibrary.
 */
int kyalgo_androidhigh_stand_in(void)
{
    return 0;
}
