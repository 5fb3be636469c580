/*
 * Holds one song's sound id, skill threshold, length and credit text. soundId and minSkillRequired
 * are public finals. lengthTicks is public and not final, so other code can reassign it after
 * construction. The title and credit strings are read through getters.
 */
package com.ixmevex.ccm.music;

public class MusicPiece
{
    public final String soundId;
    public final int minSkillRequired;
    private final String songName;
    public int lengthTicks;
    private final String authorAndSource;
    private final String attribution;

    public MusicPiece(String soundId, int minSkillRequired, String songName, int lengthTicks, String authorAndSource, String attribution)
    {
        this.soundId = soundId;
        this.minSkillRequired = minSkillRequired;
        this.songName = songName;
        this.lengthTicks = lengthTicks;
        this.authorAndSource = authorAndSource;
        this.attribution = attribution;
    }

    public String getSongName() {
        return songName;
    }
    public String getAttribution() {
        return attribution;
    }
    public String getAuthorAndSource() {
        return authorAndSource;
    }
}
