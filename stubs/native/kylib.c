/*
 * Stand-in for libkylib.so, the vendor's V7a ADAS engine (loaded by DVRApplication on T100 and
 * TS105; its Java face is the stand-in com.drarilio.adas.AdasInterface). No Java method is bound
 * to it, so it only has to exist for System.loadLibrary.
 */
int kylib_stand_in(void)
{
    return 0;
}
