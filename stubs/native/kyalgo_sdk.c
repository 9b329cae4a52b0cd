/*
 * Stand-in for libkyalgo_sdk.so, the vendor's basic ADAS algorithm library under
 * libkyalgo_android (both loaded by adas.Controller). No Java method is bound to it, so it only
 * has to exist for System.loadLibrary.
 */
int kyalgo_sdk_stand_in(void)
{
    return 0;
}
