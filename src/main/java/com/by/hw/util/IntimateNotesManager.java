/*
 * Process-wide registry of up to 20 IByNote objects, each given the lowest free index from 0 to 19
 * by an inner pool. passEventToIntimateNotes forwards one MotionEvent to every registered note in
 * insertion order, along with the note that sent it. Removing a note frees its ByHwProxy draw
 * area, its list entry and its index.
 */
package com.by.hw.util;

import android.view.MotionEvent;

import com.by.api.hw.ByHwProxy;
import com.by.hw.drawcomponent.IByNote;

import java.util.ArrayList;

public class IntimateNotesManager {
    private IByNote hostByNote;
    private  ArrayList notes;
    private NoteIndexPool indexPool;

    private static IntimateNotesManager instance=null;
    public static IntimateNotesManager getInstance(){
        if(instance==null){

        synchronized (IntimateNotesManager.class){
         instance=new IntimateNotesManager();
        }
        }
        return instance;
    }


    private IntimateNotesManager(){
        notes=new ArrayList();
        indexPool=new NoteIndexPool();
    }

    @SuppressWarnings("unchecked")
    public void passEventToIntimateNotes(IByNote self, MotionEvent event) {
       for(int i=0;i<notes.size();i++){
           IByNote note=(IByNote) notes.get(i);
            note.processEventsFromIntimateNote(self,event);
       }
    }


    public void addIntimateNote(IByNote intimateNote) {
        // The cap matches the pool's 20 slots and is checked before allocation; a note added twice
        // appears twice in the list and takes a second index.
        if(notes.size()==20){
            throw new RuntimeException("note must be less than 20!");
        }
        notes.add(intimateNote);
        intimateNote.setIndex(indexPool.allocateIndex());

    }
    public void removeIntimateNote(IByNote intimateNote) {
        ByHwProxy.removeDrawArea(intimateNote.getIndex());
        notes.remove(intimateNote);
        // Boxing selects ArrayList.remove(Object), so the index value is removed rather than the
        // element at that position.
        indexPool.usedIndexes.remove(new Integer(intimateNote.getIndex()));
    }

    public void removeAllIntimateNotes(){
        // Each note's draw area and index are freed as removeIntimateNote frees them.
        for(int i=notes.size()-1;i>=0;i--){
            removeIntimateNote((IByNote) notes.get(i));
        }
        notes.clear();
    }

    public ArrayList getIntimateNotes(){
        return notes;
    }


    public IByNote getHostByNote() {
        return hostByNote;
    }

    public void setHostByNote(IByNote hostByNote) {
        this.hostByNote = hostByNote;
    }

    final class NoteIndexPool{

        private ArrayList allIndexes;
        ArrayList usedIndexes=new ArrayList();
        public NoteIndexPool(){
            allIndexes=new ArrayList();
            for(int i=0;i<20;i++){
                allIndexes.add(i);
            }
        }

        final int allocateIndex(){

            // Returns the lowest index not in use, for example 2 when {0,1,3} are used; with all
            // 20 in use it returns 0.
            for(int i=0;i<20;i++){

                if(!usedIndexes.contains(i)){
                    usedIndexes.add(i);
                    return i;
                }
            }
            return 0;
        }
    }
}
