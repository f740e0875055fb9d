/*
 * Pairs a task list with a count, numsize, that is set on its own and not read from the list's
 * size.
 */
package com.obrevio.famcal.dao;

import java.util.ArrayList;

public class SearchTaskDao {
    int numsize;
    ArrayList<TaskDao> taskDaos;

    public int getNumsize() {
        return numsize;
    }

    public void setNumsize(int numsize) {
        this.numsize = numsize;
    }

    public ArrayList<TaskDao> getTaskDaos() {
        return taskDaos;
    }

    public void setTaskDaos(ArrayList<TaskDao> taskDaos) {
        this.taskDaos = taskDaos;
    }
}
