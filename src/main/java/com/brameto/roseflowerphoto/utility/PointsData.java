/*
 * Fills a shared static list with fourteen fixed integer coordinate pairs in a set order. Each
 * pair is a map with the keys "x" and "y".
 */
package com.brameto.roseflowerphoto.utility;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;

public class PointsData {
    /**
     * Static and reassigned by every constructor call, so it is null until the first PointsData is
     * created, and afterwards it holds a fresh list of the same fourteen entries; readers index it
     * by position.
     */
    public static ArrayList<HashMap<String, Integer>> points;

    @SuppressLint("UseSparseArrays")
    public PointsData() {
        // Building a new list instead of appending means repeated construction never duplicates
        // points.
        points = new ArrayList<>();
        HashMap<String, Integer> point1 = new HashMap<>();
        point1.put("x", 117);
        point1.put("y", 108);
        points.add(point1);
        HashMap<String, Integer> point2 = new HashMap<>();
        point2.put("x", 131);
        point2.put("y", 129);
        points.add(point2);
        HashMap<String, Integer> point3 = new HashMap<>();
        point3.put("x", 27);
        point3.put("y", 104);
        points.add(point3);
        HashMap<String, Integer> point4 = new HashMap<>();
        point4.put("x", 46);
        point4.put("y", 161);
        points.add(point4);
        HashMap<String, Integer> point5 = new HashMap<>();
        point5.put("x", 208);
        point5.put("y", 66);
        points.add(point5);
        HashMap<String, Integer> point6 = new HashMap<>();
        point6.put("x", 300);
        point6.put("y", 72);
        points.add(point6);
        HashMap<String, Integer> point7 = new HashMap<>();
        point7.put("x", 177);
        point7.put("y", 299);
        points.add(point7);
        HashMap<String, Integer> point8 = new HashMap<>();
        point8.put("x", 294);
        point8.put("y", 90);
        points.add(point8);
        HashMap<String, Integer> point9 = new HashMap<>();
        point9.put("x", 44);
        point9.put("y", 251);
        points.add(point9);
        HashMap<String, Integer> point10 = new HashMap<>();
        point10.put("x", 170);
        point10.put("y", 170);
        points.add(point10);
        HashMap<String, Integer> point11 = new HashMap<>();
        point11.put("x", 101);
        point11.put("y", 116);
        points.add(point11);
        HashMap<String, Integer> point12 = new HashMap<>();
        point12.put("x", 67);
        point12.put("y", 119);
        points.add(point12);
        HashMap<String, Integer> point13 = new HashMap<>();
        point13.put("x", 73);
        point13.put("y", 130);
        points.add(point13);
        HashMap<String, Integer> point14 = new HashMap<>();
        point14.put("x", 80);
        point14.put("y", 183);
        points.add(point14);
    }
}
