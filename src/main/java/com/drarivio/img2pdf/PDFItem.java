/*
 * Keeps the image-to-PDF export settings and writes PDFs with iText. The constructor loads stored
 * values from the private "settings" preferences. Setters for color, resize, width, height,
 * protection and password write each change back through one shared editor. keep_proportion,
 * use_pagesize and pagesize stay in memory only. GenerateNewFile must run before AddPage: it opens
 * a fresh Document bound to a new timestamp-named file, and each AddPage call appends one
 * full-page image to that document.
 */
package com.drarivio.img2pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PDFItem {
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat format_date = new SimpleDateFormat("yyMMddHHmmssSSS");
    private Document document;
    private boolean isProtected=false;
    /**
     * Used only when no "password" key has been stored yet.
     */
    private String password="12345678";
    private COLOR_TYPE color=COLOR_TYPE.AS_IS;
    private boolean image_resize=false;
    private int max_width=1024, max_height=1024;
    private boolean keep_proportion=true;
    private boolean use_pagesize=false;
    private PAGESIZE pagesize=PAGESIZE.A4;
    /**
     * Shared by every persisting setter; each one calls apply, which commits the change
     * asynchronously.
     */
    private SharedPreferences.Editor editor;
    private String last_file_generate="";
    /**
     * Only read and written through its accessors.
     */
    private int last_page_saved=0;

    public int getLast_page_saved() {
        return last_page_saved;
    }
    public void setLast_page_saved(int last_page_saved) {
        this.last_page_saved = last_page_saved;
    }
    public String getLast_file_generate() {
        return last_file_generate;
    }
    public void setLast_file_generate(String last_file_generate) {
        this.last_file_generate = last_file_generate;
    }
    public PDFItem(Context context)
    {
        SharedPreferences mSettings;
        mSettings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        editor = mSettings.edit();
        // Each field is read only if its key exists, so a missing key keeps the field
        // initializer's default.
        if (mSettings.contains("color")) {
            String scolor=mSettings.getString("color","0");
            // toType turns an unknown or malformed stored string into AS_IS instead of throwing.
            color=COLOR_TYPE.toType(scolor);
        }

        if (mSettings.contains("resize")) {
            image_resize=mSettings.getBoolean("resize", false);
        }

        if (mSettings.contains("width")) {
            max_width=mSettings.getInt("width", 1024);
        }

        if (mSettings.contains("height")) {
            max_height=mSettings.getInt("height", 1024);
        }
        if (mSettings.contains("is_protected")) {
            isProtected=mSettings.getBoolean("is_protected", false);
        }
        if (mSettings.contains("password")) {
            password=mSettings.getString("password","12345678");
        }
    }


    /**
     * Returns true only once the document is open. On any exception it prints the trace and
     * returns false, though last_file_generate and document may already point at the new file and
     * Document.
     */
    public boolean GenerateNewFile()
    {
        boolean res=false;
        try
        {
            File pdfFile = new File(App.SaveDir, getRealPDFName());
            // The FileOutputStream opened below truncates an existing file, so a name clash
            // overwrites that file's contents.
            if ( ! pdfFile.exists())
                pdfFile.createNewFile();
            last_file_generate=pdfFile.getAbsolutePath();
            setDocument(new Document());
            PdfWriter writer=PdfWriter.getInstance(getDocument(), new FileOutputStream(pdfFile));
            if(isProtected())
            {
                String str=getPassword();
                // An empty password skips encryption even when protection is on.
                if (str.length()>0)
                {
                    // The same bytes serve as user and owner password, so opening the file with it
                    // gives owner rights. Users are allowed to print only. getBytes uses the
                    // platform default charset.
                    writer.setEncryption(str.getBytes(), str.getBytes(), PdfWriter.ALLOW_PRINTING,
                            PdfWriter.STANDARD_ENCRYPTION_128);
                    writer.createXmpMetadata();
                }
            }
            // Encryption has to be set before open, because iText applies writer settings when the
            // document opens.
            getDocument().open();
            res=true;
        }
        catch (DocumentException e)
        {
            e.printStackTrace();
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Page size and margins take effect on the page that newPage starts, so both must be set
     * first. Zero margins let the image fill the page. A failed add is printed and returns false.
     */
    public boolean AddPage(Rectangle rectangle, Image image)
    {
        boolean res=false;
        document.setPageSize(rectangle);
        document.setMargins(0,0,0,0);
        document.newPage();
        try
        {
            document.add(image);
            res=true;
        } catch (DocumentException e)
        {
            e.printStackTrace();
        }
        return res;
    }

    public COLOR_TYPE getColor() {
        return color;
    }

    /**
     * Positions 0 to 2 follow the enum order. setPosColor below is the inverse mapping.
     */
    public int getPosColor(){
        int i=0;
        switch (color) {
            case AS_IS:i=0;break;
            case GREYSCALE:i=1;break;
            case BLACKWHITE:i=2;break;
        }
        return i;
    }

    public void setColor(COLOR_TYPE color) {
        editor.putString("color", color.toString());
        editor.apply();
        this.color = color;
    }

    /**
     * Any position outside 0 to 2 selects AS_IS. For example, pos 5 stores "AS_IS".
     */
    public void setPosColor(int pos) {
        switch (pos) {
            case 0:  color=COLOR_TYPE.AS_IS;      break;
            case 1:  color=COLOR_TYPE.GREYSCALE;  break;
            case 2:  color=COLOR_TYPE.BLACKWHITE; break;
            default: color=COLOR_TYPE.AS_IS;      break;
        }
        editor.putString("color", color.toString());
        editor.apply();
    }

    /**
     * Each call reads the clock again, so it can return a different name from an earlier call.
     */
    public String getRealPDFName()
    {
        return format_date.format(new Date()).concat(".pdf");
    }

    public void setPDFName(String PDFName) {
    }

    public boolean isProtected() {
        return isProtected;
    }

    public void setProtected(boolean aProtected) {

        editor.putBoolean("is_protected", aProtected);
        editor.apply();
        isProtected = aProtected;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {

        editor.putString("password", password);
        editor.apply();
        this.password = password;
    }

    enum COLOR_TYPE
    {
        AS_IS, GREYSCALE, BLACKWHITE;

        /**
         * valueOf is case-sensitive, so "greyscale" falls back to AS_IS. A null argument throws,
         * is caught, and also gives AS_IS.
         */
        public static COLOR_TYPE toType(String EnumString)
        {
            COLOR_TYPE type;
            try{
                type=COLOR_TYPE.valueOf(EnumString);
            }
            catch(Exception e){
                type=COLOR_TYPE.AS_IS;
            }
            return type;
        }
    }

    enum PAGESIZE
    {
        A4, Letter, Legal,
        A3, A5, BusinessCard;

        /**
         * Same fallback rule as COLOR_TYPE, with A4 as the default. "Letter" must match exactly,
         * including its case.
         */
        public static PAGESIZE toType(String EnumString)
        {
            PAGESIZE size;
            try{
                size=PAGESIZE.valueOf(EnumString);
            }
            catch(Exception e){
                size=A4;
            }
            return size;
        }
    }

    public boolean isImage_resize() {
        return image_resize;
    }

    public void setImage_resize(boolean image_resize) {

        editor.putBoolean("resize", image_resize);
        editor.apply();
        this.image_resize = image_resize;
    }

    public int getMax_width() {
        return max_width;
    }

    /**
     * Any int is stored and kept as is, with no range check.
     */
    public void setMax_width(int max_width) {

        editor.putInt("width", max_width);
        editor.apply();
        this.max_width = max_width;
    }

    public int getMax_height() {
        return max_height;
    }

    public void setMax_height(int max_height) {
        editor.putInt("height", max_height);
        editor.apply();
        this.max_height = max_height;
    }

    public boolean isKeep_proportion() {
        return keep_proportion;
    }

    /**
     * Not persisted, so every new PDFItem starts with true.
     */
    public void setKeep_proportion(boolean keep_proportion) {
        this.keep_proportion = keep_proportion;
    }

    public boolean isUse_pagesize() {
        return use_pagesize;
    }

    /**
     * Not persisted, so every new PDFItem starts with false.
     */
    public void setUse_pagesize(boolean use_pagesize) {
        this.use_pagesize = use_pagesize;
    }

    public PAGESIZE getPagesize() {
        return pagesize;
    }

    /**
     * Not persisted, so every new PDFItem starts with A4.
     */
    public void setPagesize(PAGESIZE pagesize) {
        this.pagesize = pagesize;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }
}
