/*
 * Keeps a table of string rows in memory as a list of lists and writes it out as comma-separated
 * text, one row per line with every cell wrapped in double quotes. Rows and cells are reached by
 * index, and getLine and setColumn grow the table and its rows with empty entries on demand, so
 * cells can be filled in any order. Output goes to a file in the chosen encoding or to standard
 * output, and the rows after the first can also be turned into a map keyed by their first cell.
 */
package com.pelterel.OilChangeSchedulePro.DB;

import com.pelterel.OilChangeSchedulePro.utils.utils.Utils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CSV {

    private String fileEncoding = "UTF-8";
    /**
     * Each entry is a row, itself a List of cells; the raw types mean every cast to String assumes
     * only strings were stored.
     */
    private List listLines = new ArrayList();
    private String fileName;


    public CSV() {

    }

    public CSV(String fname) throws Exception {
        fileName = fname;
    }

    public CSV(String fname, String encoding) throws Exception {
        fileName = fname;
        fileEncoding = encoding;
    }

    public CSV(String fname, String encoding, boolean hasHeader) throws Exception {
        fileName = fname;
        fileEncoding = encoding;
        read(hasHeader);
    }

    public CSV(String fname, boolean hasHeader) throws Exception {
        fileName = fname;
        read(hasHeader);
    }

    public void read() throws Exception {
        read(fileName);
    }

    public void read(String fname) throws Exception {
        // Reading is not implemented; does nothing.
    }

    public void read(boolean skipHeader) throws Exception {
        // Reading is not implemented; does nothing.
    }

    public boolean write() throws Exception {
        return write(fileName);
    }

    public boolean write(String fname) throws Exception {
        boolean bWriteStdOut = false;
        // An empty name or "-" sends the rows to standard output instead of a file.
        if (Utils.isEmptyString(fname) || fname.trim().equals("-")) { bWriteStdOut = true; }
        BufferedWriter bw = null;
        if (bWriteStdOut) {
            bw = new BufferedWriter(new OutputStreamWriter(System.out));
        } else {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fname), fileEncoding));
        }
        for (int i = 0; i < listLines.size(); i++) {
            bw.write(constructCSV((List)getLine(i)));
            bw.write("\n");
        }
        bw.flush();
        // Standard output is only flushed, not closed, so System.out stays usable afterwards; the
        // method returns true or throws.
        if (!bWriteStdOut) bw.close();
        return true;
    }


    /**
     * A row past the end is created along with empty rows before it, so getLine(5) on a 2-row
     * table leaves 6 rows; getColumn and setColumn grow the table the same way.
     */
    public List getLine(int no) {
        if (no >= listLines.size()) {
            for (int i = listLines.size(); i <= no; i++) listLines.add(new ArrayList());
        }
        return (List)listLines.get(no);
    }

    public int getLineCount() {
        return listLines.size();
    }

    public int getColumnCount(int idx) {
        if (idx >= listLines.size()) return 0;
        return ((List)listLines.get(idx)).size();
    }

    /**
     * An index past the end is clamped so the row is appended: addLine(10, row) on a 3-row table
     * puts it at index 3.
     */
    public void addLine(int idx, ArrayList line) {
        if (idx > listLines.size())	idx = listLines.size();
        listLines.add(idx, line);
    }

    /**
     *
     * @return matching result. null if not found
     */
    public String searchByFirstColumnForColumn(String keyOfColumn0, int wantedColumn) {
        // Returns the wanted cell of the first row whose first cell equals the key, or null when
        // that row is too short.
        for (int i = 0; i < getLineCount(); i++) {
            if (getColumn(i, 0).equals(keyOfColumn0)) { return getColumn(i, wantedColumn); }
        }
        return null;
    }

    /**
     * convert a table CSV to a map.
     * @return ConcurrentHashMap<String, List<String>>, where key is the String value of 1st column, the String is all columns on the row, including first column, which is a key itself.
     */
    public ConcurrentHashMap<String, List<String>> toHashKeyedByFirstElement() {
        ConcurrentHashMap<String, List<String>> ret = new ConcurrentHashMap<String, List<String>>();
        // starts at i = 1, skipping the first row
        for (int i = 1; i < getLineCount(); i++) {
            List<String> thisLine = new ArrayList<String>();
            for (String ln: (List<String>) getLine(i)) {
                thisLine.add(ln);
            }
            // A missing or empty first cell gives the key "", and a repeated key keeps the last
            // row: ["a","1"] then ["a","2"] maps "a" to ["a","2"].
            ret.put(getColumn(i, 0, ""), thisLine);
        }
        return ret;
    }


    public String getColumn(int idxRow, int idxColumn) {
        List line = getLine(idxRow);
        String ret = null;
        if (line != null && idxColumn < line.size()) ret = (String)line.get(idxColumn);
        return ret;
    }

    public String getColumn(int idxRow, int idxColumn, String objIfNull) {
        List line = getLine(idxRow);
        String ret = null;
        if (line != null && idxColumn < line.size()) ret = (String)line.get(idxColumn);
        // Unlike the two-argument form, a cell that Utils.isEmptyString reports as empty is also
        // replaced by objIfNull.
        if (Utils.isEmptyString(ret)) return objIfNull;
        return ret;
    }

    public void setColumn(int idxRow, int idxColumn, long value) {
        setColumn(idxRow, idxColumn, "" + value );
    }

    public void setColumn(int idxRow, int idxColumn, String value) {
        List line = getLine(idxRow);
        if (line != null) {
            // Pads the row with "" up to the target, so setting column 3 of ["v"] to "x" yields
            // ["v","","","x"].
            if (idxColumn >= line.size()) { for (int i = line.size(); i <= idxColumn; i++) line.add(""); }
            line.set(idxColumn, value);
        }
    }


    /**
     * An empty row becomes an empty string, which write turns into a blank line.
     */
    private String  constructCSV(List line) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < line.size(); i++) {
            if (i != 0) b.append(",");
            b.append("\"");
            b.append((String)line.get(i));
            b.append("\"");
        }
        return b.toString();
    }
}
