package com.velvefen.il2c.f_blocks;

import com.velvefen.il2c.rootdata.RootData;

import java.io.FileWriter;
import java.io.IOException;

public class Timer extends FunctionBlock{
    private long preset;

    public Timer(short ordOrig,short ordNew,String time){
        super(ordOrig,ordNew);

        preset=FunctionBlock.dayTime2Millis(time);
    }

    public Timer(short ordOrig,String time){
        super(ordOrig);

        preset=FunctionBlock.dayTime2Millis(time);
    }

    public long getPreset(){
        return preset;
    }

    /*PRE: f must be a Timer,
    else throws an exception
    POST: Returns true if 'this' = f, false otherwise
    */
    public boolean equals(FunctionBlock f)throws Exception{
        Timer t;

        try{
            t=(Timer)f;
        }
        catch(ClassCastException e){
            // A non-Timer argument throws rather than returning false.
            throw new Exception(RootData.language.getString("il2c.exception13"));
        }

        return super.equals(t) && t.preset==this.preset;
    }

    /*
    POST: returns fb id
     */
    public static int getFbId(){ return 0; }

    /*
    Returns the C extension that corresponds to the fb extension (ext), or null if there is none
     */
    public String resolveExt(String ext){
        String ret;
        String fb="VELVEFEN_TIM["+getNew()+"]";

        // One-letter extensions S, H, C, O and R name fields directly; any other letter, or longer
        // text, falls through.
        if(ext.length()==1)
            switch(ext.charAt(0)){
                case 'S':
                case 'H':
                case 'C':
                case 'O':
                case 'R':
                    return fb+"."+ext;
            }

        // Brackets are stripped so bracketed and plain forms are analyzed alike.
        ext=ext.replaceAll("(\\[|\\])","");

        // P is tried before V; the first non-null result is used.
        if((ret=analyzeLong('P',ext))!=null || (ret=analyzeLong('V',ext))!=null)
            return fb+"."+ret;

        return null;
    }

    /*
    Writes the preset value and sets the other fields to 0
     */
    public void writePreset(FileWriter fw)throws IOException{
        fw.write("\tVELVEFEN_TIM["+getNew()+"].S=0;\n");
        fw.write("\tVELVEFEN_TIM["+getNew()+"].Sold=0;\n");
        fw.write("\tVELVEFEN_TIM["+getNew()+"].H=0;\n");
        fw.write("\tVELVEFEN_TIM["+getNew()+"].C=0;\n");
        fw.write("\tVELVEFEN_TIM["+getNew()+"].O=0;\n");
        fw.write("\tVELVEFEN_TIM["+getNew()+"].R=0;\n");
        // Only P.L carries the preset; every other field, Sold included, starts at zero.
        fw.write("\tVELVEFEN_TIM["+getNew()+"].P.L="+getPreset()+";\n");
        fw.write("\tVELVEFEN_TIM["+getNew()+"].V.L=0;\n");
    }
}
