/*
 * Describes one file or folder entry through public fields that callers read and write directly,
 * with no accessors or checks. toString prints every field, including icon, which is declared
 * after it.
 */
package com.obnenex.bean;

public class Fileinfo {
    //文件名
    public String fileName;
    //文件大小
    public long byteSize;
    /**
     * size is separate text; nothing here derives it from byteSize, so a caller that changes one
     * must update the other.
     */
    public String size;
    //创建时间
    public long insTime;
    //上次更新时间
    public long updTime;
    //文件路径
    public String filepath;
    //父目录文件路径
    public String Parentfilepath;
    //文件夹类型
    public boolean type;
    public String time;
    //文件类型
    public int types;
    /**
     * ltime and time are filled independently; no conversion links them.
     */
    public long ltime;
    public int breviary;//缩略图是否显示

    @Override
    public String toString() {
        return "Fileinfo{" +
                "fileName='" + fileName + '\'' +
                ", byteSize=" + byteSize +
                ", size='" + size + '\'' +
                ", insTime=" + insTime +
                ", updTime=" + updTime +
                ", icon=" + icon +
                ", filepath='" + filepath + '\'' +
                ", Parentfilepath='" + Parentfilepath + '\'' +
                ", type=" + type +
                ", ltime=" + ltime +
                ", time='" + time + '\'' +
                ", types=" + types +
                ", breviary=" + breviary +
                '}';
    }

    /**
     * Declared after toString but still an instance field, so it defaults to 0 and appears in the
     * toString output.
     */
    public int icon;

}
