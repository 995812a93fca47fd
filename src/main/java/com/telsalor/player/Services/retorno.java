/*
 * Trampoline activity: when no task has MainActivity as its base it launches StartActivity without
 * animation, and in every case it finishes itself at once, so it leaves no screen of its own
 * behind.
 */
package com.telsalor.player.Services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telsalor.player.Activitys.MainActivity;
import com.telsalor.player.Activitys.StartActivity;

import java.util.List;

public class retorno extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!isActivityRunning(MainActivity.class)){

            Intent goToStartActivity = new Intent(this, StartActivity.class);
            startActivity(goToStartActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }
        finish();
    }

    /**
     * Compares the canonical name with each task's base activity class name, ignoring case; an
     * activity that sits in a task but is not its base is not found.
     */
    protected Boolean isActivityRunning(Class activityClass) {
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;}

        return false;}

}
