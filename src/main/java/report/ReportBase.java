/*
 * Writes a complete PDF from the constructor: it opens a Document on the given file, adds the
 * header, calls the subclass's createPdf for the body and closes it. Creating an instance
 * therefore produces the file; a DocumentException or IOException is logged and rethrown as
 * IllegalStateException. The helpers format dates and build paragraphs for subclasses.
 */
package report;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ReportBase {

        /**
         * Set in init and open only between its open and close calls, so subclasses add content
         * only from header or createPdf.
         */
        public Document document;

	public ReportBase(String fileName, String titulo) {
		init(fileName, titulo);
	}

	public void header(String titulo) throws DocumentException, IOException {
		
		// Resolved against the working directory, so the logo must sit in its resource folder; a
		// missing file fails the whole report.
		Image image = Image.getInstance("resource/LogoTCEgd.gif");
		// Coordinates are in points from the page's lower-left corner; scaleToFit keeps the aspect
		// ratio within 70 by 65.
		image.setAbsolutePosition(70, 750);
                image.scaleToFit(70, 65);
		document.add(image);

		Paragraph pTitulo1 = new Paragraph("TRIBUNAL DE CONTAS DO ESTADO DO PIAUÍ");
		pTitulo1.setAlignment(Element.ALIGN_CENTER);
		document.add(pTitulo1);

		Paragraph pTitulo2 = new Paragraph("Validador SAGRES 2016");
		pTitulo2.setAlignment(Element.ALIGN_CENTER);
		document.add(pTitulo2);

		Paragraph pTitulo3 = new Paragraph(titulo);
		pTitulo3.setAlignment(Element.ALIGN_CENTER);
		document.add(pTitulo3);

		Paragraph p1 = para("Unidade Gestora: " + getUnidadeGestora());
		p1.setSpacingBefore(30f);
		document.add(p1);

	}

	private void init(String fileName, String titulo) {
		try {
                    document = new Document();
                    PdfWriter.getInstance(document, new FileOutputStream(fileName));
                    document.open();

                    header(titulo);
                    // Header goes first so the body follows it on the page; close must come last
                    // to finish writing the file.
                    createPdf();

                    document.close();
		} catch (DocumentException ex) {
			Logger.getLogger(Report.class.getName()).log(Level.SEVERE, null, ex);
			throw new IllegalStateException(ex);
		} catch (IOException ex) {
			Logger.getLogger(Report.class.getName()).log(Level.SEVERE, null, ex);
			throw new IllegalStateException(ex);
		}

	}

	public abstract void createPdf() throws DocumentException, IOException;

	/**
	 * Returns an empty string instead of throwing for an invalid pattern or a null date; the
	 * pattern used by Report gives day, month and four-digit year separated by slashes.
	 */
	public static String formatDateTime(String masc, Date data) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(masc);
			return sdf.format(data);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Builds a paragraph from the text and assigns it a 24-point blue Times Roman font; Report
	 * uses it for its headings.
	 */
	public Paragraph para(String texto) {
		Paragraph p = new Paragraph(texto);
		Font f1 = FontFactory.getFont(FontFactory.TIMES_ROMAN, 24f);
		f1.setColor(BaseColor.BLUE);
		p.setFont(f1);
		return p;	
	}

	public abstract String getUnidadeGestora();

	public abstract String getNomeArquivoPrestacaoContas();
        
}
