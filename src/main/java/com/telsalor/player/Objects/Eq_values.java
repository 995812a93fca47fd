/*
 * Holds a five-band equalizer's levels and on/off flag, each persisted to its own text file in
 * private storage. The constructor loads from those files at once, so a new instance reflects what
 * was last written. setBandValue changes only memory and WriteFileBand changes only the file, so a
 * band change needs both to show now and survive reloads. GetRealBand shifts a stored value by
 * low, e.g. stored 1500 gives 0 and stored 0 gives -1500.
 */
package com.telsalor.player.Objects;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Eq_values {

    private static final String TAG = "ManageFile";

    private short[] band;
    private boolean status;
    private Context context;
    /**
     * low is the offset GetRealBand adds to every stored band value.
     */
    private short low;
    private short upper;

    public Eq_values(Context c){
        context =c;
        status=false;
        band=new short[5];
        low=-1500;
        upper=1500;
        LoadValues();
    }

    /**
     * band_id must be 0 to 4, or the array access throws.
     */
    public void setBandValue(short value,int band_id){
        band[band_id]=value;
    }

    /**
     * The in-memory flag is updated only after a successful write, and becomes true only for the
     * exact text "true".
     */
    public void WriteFileStatus(String status) {
        try {
            FileOutputStream fOutputStream = context.openFileOutput("Eq_values_status.txt",
                    Context.MODE_PRIVATE);
            fOutputStream.write(status.getBytes());
            fOutputStream.flush();
            fOutputStream.close();

            if(status.equals("true"))
                this.status=true;
            else
                this.status=false;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public String ReadFileStatus() {
        try {
            String data = "";
            File file = context.getFilesDir();
            File read = new File(file + "/" + "Eq_values_status.txt");
            FileInputStream fis = context.openFileInput("Eq_values_status.txt");
            byte[] input = new byte[(int) read.length()];
            fis.read(input);
            data = new String(input);

            return data;
        } catch (Exception e) {
            return "false";
        }
    }

    /**
     * Writes to Eq_values_Band<id>.txt without touching the band array; LoadValues is what picks
     * it up.
     */
    public void WriteFileBand(String data,int band_id) {
        try {
            FileOutputStream fOutputStream = context.openFileOutput("Eq_values_Band"+band_id+".txt",
                    Context.MODE_PRIVATE);
            fOutputStream.write(data.getBytes());
            fOutputStream.flush();
            fOutputStream.close();

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private Short ReadFileBand(int band_id) {
        try {
            String data = "";
            File file = context.getFilesDir();
            File read = new File(file + "/" + "Eq_values_Band"+band_id+".txt");
            FileInputStream fis = context.openFileInput("Eq_values_Band"+band_id+".txt");
            byte[] input = new byte[(int) read.length()];
            fis.read(input);
            data = new String(input);

            // Missing or unparseable files default to 1500, which GetRealBand turns into 0; the
            // short cast truncates out-of-range numbers.
            return (short)Integer.parseInt(data);
        } catch (Exception e) {
            return (short)1500;
        }
    }

    public void LoadValues(){
        band[0]= ReadFileBand(0);
        band[1]=ReadFileBand(1);
        band[2]=ReadFileBand(2);
        band[3]=ReadFileBand(3);
        band[4]=ReadFileBand(4);

        try {
            // ReadFileStatus already returns "false" on failure, so only a file holding exactly
            // "true" enables the equalizer.
            if(ReadFileStatus().equals("true"))
                status=true;
            else
                status=false;
        }catch (Exception e){
            status=false;
        }

    }

    public  boolean GetStatus(){return status;}

    public  short GetBand(int id){return band[id];}

    public  short GetRealBand(int id){return (short)(band[id]+low);}
}
