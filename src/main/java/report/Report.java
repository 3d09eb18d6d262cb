/*
 * Lays out the report body below the shared header: a line naming the accounts file, a counts
 * table under Quantificadores, a sums table under Qualificadores, and a footer with the generation
 * date. Subclasses supply the tables; createPdf runs from the ReportBase constructor, before
 * subclass field initializers, so those methods must not rely on fields the subclass sets.
 */
package report;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.IOException;
import java.util.Date;

public abstract class Report extends ReportBase {

	public Report(String fileName, String titulo) {
            super(fileName, titulo);
            
	}

	public void createPdf() throws DocumentException, IOException {

		Paragraph p2 = para("Prestação de contas: " + getNomeArquivoPrestacaoContas());
		p2.setSpacingAfter(30);
		document.add(p2);

		Paragraph tqt = para("Quantificadores");
		tqt.setSpacingAfter(5);
		document.add(tqt);
		document.add(addContagem());
		Paragraph tql = para("Qualificadores");
		tql.setSpacingAfter(5);
		document.add(tql);
		document.add(addSomagem());
		Paragraph pFooter = new Paragraph("Gerado em: " + formatDateTime("dd/MM/yyyy", new Date()));
		pFooter.setSpacingBefore(30f);
		document.add(pFooter);
	}

	public abstract String getMes();

	public abstract PdfPTable addContagem();

	public abstract PdfPTable addSomagem();

}
