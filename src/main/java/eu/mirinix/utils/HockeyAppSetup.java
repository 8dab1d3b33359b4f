package eu.mirinix.utils;

public class HockeyAppSetup extends net.hockeyapp.android.c_2 {
    @Override
    public boolean a() {
        return true;
    }
}
