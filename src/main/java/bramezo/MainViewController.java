/*
 * Drives the main window of a JavaFX validator that checks monthly XML files for a selected
 * installation key and month, then packages them for submission. Installation keys are read from
 * the bank folder into a combo box, and changing the key, month or system type rebuilds the status
 * bar and clears earlier results. Validation runs each matching file descriptor on a daemon
 * thread, adds one result row per file and collects failures in mapErros; the error report and the
 * enabled state of the two action buttons both read that map and the temErro flag. Generation zips
 * the XML files, writes a validation receipt, adds a hash file and wraps them all into the final
 * package. Each operation copies the XSD schemas out before it starts and removes them when it
 * ends.
 */
package bramezo;

import br.gov.pi.tce.sagres.chave.ChaveInstalacao;
import br.gov.pi.tce.sagres.chave.ChaveManager;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import enums.TipoSistema;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.zip.DataFormatException;
import java.util.zip.ZipException;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Point3D;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TabPane;
import javafx.scene.effect.Reflection;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.transform.Rotate;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.apache.log4j.Logger;

import report.ReportBase;

import utils.Arquivo;
import utils.ChaveInvalidaException;
import utils.Zipper;

public class MainViewController implements Initializable {

    /**
     * Set from the last file descriptor by lerDataDeAtualizacao.
     */
    public static String VERSAO_SAGRES;
    /**
     * Total width in points of every table in the inconsistency PDF.
     */
    private final int WIDTH = 520;
    /**
     * Starts as a default and is overwritten by lerDataDeAtualizacao in initialize; key files are
     * accepted only when their year equals this value.
     */
    public static String ANO = "2026";
    private String dataAtualizacao;
    public static String versaoAtualizacao;
    /**
     * Static and filled in initialize; it supplies the system types offered in cbTipoPC and the
     * systems whose folders are created for each key.
     */
    public static ArrayList<TipoSistema> listaTiposSistemas = new ArrayList<>();
    private Logger logger = Logger.getLogger(MainViewController.class);
    @FXML
    private Label label;
    @FXML
    private ScrollPane scrollPane;
    @FXML
    private VBox box;
    @FXML
    private GridPane grid;
    @FXML
    private ComboBox cbUnidadeGestora;
    @FXML
    private ComboBox cbMes;
    @FXML
    private ComboBox cbTipoPC;
    @FXML
    private HBox statusBar;
    @FXML
    private Button btnValidar;
    @FXML
    private Button btnGerarPC;
    @FXML
    private Button btnIUG;
    @FXML
    private TabPane tabPane2;
    @FXML
    private Button btnRelErro;
    /**
     * Set to true by linha on the worker thread whenever a file fails, and recomputed from
     * mapErros once every file has been validated.
     */
    private boolean temErro;
    private boolean status = true;
    /**
     * Insertion order is kept, so the error report lists files in the order they were validated.
     */
    private Map<DescritorArquivo, XML.ListErro> mapErros;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // These two types are the only choices that fillPCType puts in the system-type combo box.
        listaTiposSistemas.add(TipoSistema.SAGRESCONTABIL);
        listaTiposSistemas.add(TipoSistema.SAGRESFOLHA);

        // One Reflection instance is shared by all three buttons.
        Reflection r = new Reflection();
        btnGerarPC.setEffect(r);
        btnValidar.setEffect(r);
        btnIUG.setEffect(r);

        // Both buttons start disabled because temRel is false.
        statusBotoes(false, temErro);

        // fillUGs must run before anything that reads the selected key, because it replaces
        // cbUnidadeGestora with a new combo box.
        fillUGs();
        fillMes();
        fillPCType();

        // These bindings keep the result rows as wide as the tab pane.
        scrollPane.prefWidthProperty().bind(tabPane2.widthProperty());
        box.prefWidthProperty().bind(scrollPane.widthProperty());

        LayoutAnimator ly = new LayoutAnimator();
        ly.observe(box.getChildren());

        try {
            // The XSDs are copied out only for the time it takes to read the descriptor data, and
            // are removed again right after.
            FileOperation.copiarXSD(this);
            String[] dadosAtualizacao = lerDataDeAtualizacao();
            // Index 2 holds the update date and index 1 holds the version, matching the order in
            // which lerDataDeAtualizacao fills its array.
            dataAtualizacao = dadosAtualizacao[2];
            versaoAtualizacao = dadosAtualizacao[1];
            FileOperation.excluirXSD();
            makeStatusBar();
        } catch (DataFormatException ex) {
            java.util.logging.Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
        }

        // An empty selection means no valid key was found in the bank folder.
        if (cbUnidadeGestora.getSelectionModel().isEmpty()) {
            mensagemErro("Não existem unidades gestoras cadastradas.\nSelecione uma chave de instalação "
                    + "para cadastrar\numa nova unidade gestora", "Atenção");
            // The loop repeats until fillUGs has loaded and selected a key. chooseFile returns
            // false only when the dialog is cancelled or the key is for another year, and that
            // ends the application.
            while (cbUnidadeGestora.getSelectionModel().isEmpty()) {
                if (!chooseFile()) {
                    System.exit(0);
                }
            }
        }
    }

    @FXML
    private void handleTipoPC(ActionEvent event) throws IOException {
        makeStatusBar();
    }

    @FXML
    private void handleValidar(ActionEvent event) throws IOException {
        try {
            // This is captured once here so the worker thread below uses the type chosen at click
            // time.
            TipoSistema tipoSistemaSelecionado = (TipoSistema) cbTipoPC.getSelectionModel().
                    getSelectedItem();
            temErro = false;
            FileOperation.criarDiretoriosUG(getChaveSelecionada().getUg(), listaTiposSistemas);
            int mes = getMesSelecionado();
            File folder = new File(pastaImportacao(tipoSistemaSelecionado));
            // A folder that is missing or empty for this month and system stops validation and
            // leaves only the error-report button enabled.
            if (!folder.exists() || folder.listFiles().length == 0) {
                temErro = true;
                mensagem("Não existe informações para mês e UG selecionados",
                        "Mês: " + FileOperation.MESES[mes - 1] + "\nUG: "
                                + getChaveSelecionada().getUg()
                                + " - " + getChaveSelecionada().getNomeUg());
                statusBotoes(true, temErro);
                return;
            }
            if (!pergunta("Iniciar validação para mês e UG selecionados?",
                    "Mês: " + FileOperation.MESES[mes - 1] + "\nUG: "
                            + getChaveSelecionada().getUg() + " - "
                            + getChaveSelecionada().getNomeUg())) {
                temErro = true;
                statusBotoes(true, temErro);
                return;
            }

            // Rows from any earlier validation are removed before the new run starts.
            box.getChildren().clear();
            try {
                FileOperation.copiarXSD(this);
            } catch (ZipException ex) {
                java.util.logging.Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (DataFormatException ex) {
                java.util.logging.Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
            }

            // Validation goes ahead only when every CPF read from the selected system's files is
            // the same.
            if (checarCPF(GerarCVD.descritoresXML())) {
                // A new map is made on each run, so the report never mixes in errors from a
                // previous run.
                mapErros = new LinkedHashMap<>();

                // linha parses and validates each file on this worker thread. Only the insertion
                // of the finished row is handed to the FX thread through Platform.runLater.
                Thread thread = new Thread(() -> {

                    for (DescritorArquivo arqDescritor : GerarCVD.descritoresXML()) {
                        if (arqDescritor.idSistema.equals(tipoSistemaSelecionado.getId())) {
                            HBox linha = linha(arqDescritor, tipoSistemaSelecionado);
                            linha.prefWidthProperty().bind(box.widthProperty());
                            Platform.runLater(() -> {
                                box.getChildren().add(linha);
                            });
                        }
                    }
                    // The XSDs are deleted only after the last file is validated, because each XML
                    // built in linha reads them from pastaXSD.
                    FileOperation.excluirXSD();
                    temErro = !mapErros.isEmpty();
                    // statusBotoes posts its changes to the FX thread, so it can be called from
                    // this worker thread.
                    statusBotoes(true, temErro);
                });
                // As a daemon, this thread does not keep the JVM running after the window closes.
                thread.setDaemon(true);
                thread.start();
            } else {
                mensagem("Os CPF´s dos elementos PrestacaoContas devem ser iguais em todos os arquivos XML",
                        "CPF do gestor diferente");
            }
        } catch (Exception e) {
            java.util.logging.Logger.getLogger(MainViewController.class.getName()).log(Level.ALL, null, e);
        }
    }

    @FXML
    private void handleGerarPC(ActionEvent event) {

        TipoSistema tipoSistemaSelecionado = (TipoSistema) cbTipoPC.getSelectionModel().
                getSelectedItem();
        String nomeArqCVD = null;

        // Stage one zips the XML files named by arquivos() into arquivos.zip in the export folder.
        // If that fails, the partial zip is deleted and nothing more is done.
        Zipper z = new Zipper();
        File arquivoZip = new File(FileOperation.getPastaExportacao(
                getChaveSelecionada(), tipoSistemaSelecionado) + FileOperation.BARRA + "arquivos.zip");

        try {
            z.criarZip(arquivoZip, arquivos());
        } catch (ZipException ex) {
            logger.info(ex);
            arquivoZip.delete();
            mensagemErro("Não foi possível gerar o arquivo com os XML: " + ex.getMessage(), "Erro na geração da PC");
            return;
        } catch (IOException ex) {
            logger.info(ex);
            arquivoZip.delete();
            mensagemErro("Não foi possível gerar o arquivo com os XML: " + ex.getMessage(), "Erro na geração da PC");
            return;
        }
        z.fecharZip();
        try {
            FileOperation.copiarXSD(this);
        } catch (ZipException ex) {
            java.util.logging.Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (DataFormatException ex) {
            java.util.logging.Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            // Stage two builds the validation receipt (CVD) from the import folder. On failure the
            // first zip and the XSDs are removed before the method returns.
            nomeArqCVD = FileOperation.getNomeArquivoCVD(getChaveSelecionada(), getMesSelecionado(),
                    tipoSistemaSelecionado);
            GerarCVD gerarCVD = new GerarCVD(getChaveSelecionada(), getMesSelecionado(),
                    cbUnidadeGestora.getSelectionModel().getSelectedItem().toString(),
                    nomeArqCVD, FileOperation.getPastaImportacao(getChaveSelecionada(),
                            getMesSelecionado(), tipoSistemaSelecionado), tipoSistemaSelecionado);
            gerarCVD.go();
        } catch (Exception ex) {
            logger.info(ex);
            arquivoZip.delete();
            FileOperation.excluirXSD();
            mensagemErro("Não foi possível gerar o Comprovante de Validação de Dados: " + ex.getMessage(), "Erro na geração da PC");
            return;
        }

        int mes = getMesSelecionado();
        // The hash file is named from UG, a two-digit month, year and system abbreviation. For
        // example, UG 123, month 3 and year 2026 give "123" + "03" + "2026" + abbreviation +
        // ".zip".
        File arquivoHash = FileOperation.geraHash(getChaveSelecionada(), arquivoZip, getChaveSelecionada().getUg()
                + (mes >= 10 ? mes : "0" + mes) + getChaveSelecionada().getAno()
                + tipoSistemaSelecionado.getAbreviatura() + ".zip", tipoSistemaSelecionado);

        Zipper zip = new Zipper();
        File arquivoDados = new File(FileOperation.getPastaExportacao(
                getChaveSelecionada(), tipoSistemaSelecionado) + FileOperation.BARRA + "dados.zip");

        File arquivoCVD = new File(nomeArqCVD);
        // The three files that go into the final package, in this order.
        File[] files = {arquivoZip, arquivoHash, arquivoCVD};
        String nomeArquivoPC = FileOperation.getNomeArquivoPC(getChaveSelecionada(), getMesSelecionado(),
                tipoSistemaSelecionado);
        boolean gerado = false;
        try {
            // dados.zip is written first. addPasswordAndClose then produces the package file named
            // by getNomeArquivoPC from it, using the value from Arquivo().get() as its third
            // argument.
            zip.criarZip(arquivoDados, files);
            zip.fecharZip();
            zip.addPasswordAndClose(nomeArquivoPC, arquivoDados.getAbsolutePath(),
                    new Arquivo().get());
            gerado = true;
        } catch (ZipException ex) {
            System.out.println(" ");
            System.out.println("Não foi possível gerar o arquivo com os dados da exportação.");
            System.out.println("Verifique se o sistema possui permissão de escrita na pasta de Exportação.");
        } catch (IOException ex) {
            System.out.println("  ");
            System.out.println("Verifique se o sistema possui permissão de escrita na pasta de Exportação.");
        }

        // The intermediate files are deleted whether or not packaging succeeded, so only the
        // package and the CVD stay on disk.
        arquivoHash.delete();
        arquivoDados.delete();
        arquivoZip.delete();

        FileOperation.excluirXSD();

        if (!gerado) {
            mensagemErro("Não foi possível gerar o arquivo com os dados da exportação.\n"
                    + "Verifique se o sistema possui permissão de escrita na pasta de Exportação.", "Erro na geração da PC");
            return;
        }
        mensagem(" Prestação de contas: " + nomeArquivoPC + "\n"
                + "Para verificar o Comprovante de Validação de Dados veja o arquivo: \n"
                + nomeArqCVD, "Geração da PC concluída com sucesso!");
        if (pergunta(nomeArqCVD, "Deseja abrir o arquivo de Comprovante de Validação de Dados - CVD")) {
            try {
                Desktop.getDesktop().open(new File(nomeArqCVD));
            } catch (IOException ex) {
                logger.info(ex);
            }

        }
        // Both buttons are disabled again, so the same selection has to be validated again before
        // another package can be made.
        statusBotoes(false, false);
    }

    @FXML
    public void handleMesAction(ActionEvent event) {
        try {
            // makeStatusBar is skipped when ANO is not a number.
            Integer.parseInt(ANO);
        } catch (Exception e) {
            return;
        }
        makeStatusBar();
    }

    @FXML
    public void handleUGAction(ActionEvent event) {
        ChaveInstalacao chave = getChaveSelecionada();
        // A key from another year disables validation and tells the user to remove that key file
        // from the bank folder.
        if (chave.getAno().equals(ANO)) {
            makeStatusBar();
            btnValidar.setDisable(false);
        } else {
            btnValidar.setDisable(true);
            mensagemErro("Por favor exculir o aquivo correspondente à UG da pasta "
                    + "'SagresValidador2023\\Banco\\'", "Chave de instalação inválida");
        }
    }

    @FXML
    private void handleIUGAction(ActionEvent event) {
        chooseFile();
    }

    @FXML
    private void handleRelErro(ActionEvent event) {

        TipoSistema tipoSistemaSelecionado = (TipoSistema) cbTipoPC.getSelectionModel().
                getSelectedItem();
        // The PDF is written into the month's import folder for the selected key and system.
        String pathMes = FileOperation.getPastaImportacao(getChaveSelecionada(), getMesSelecionado(),
                tipoSistemaSelecionado);
        String fileName = pathMes + FileOperation.BARRA + "Relatorio de Insconsistencia.pdf";

        // The anonymous ReportBase subclass supplies the body, the unit name and the package name.
        // Once it is built, the file is opened with the desktop's default application.
        new ReportBase(fileName, "Relatório de Inconsistência") {
            @Override
            public void createPdf() throws DocumentException, IOException {
                Paragraph p2 = para("Prestação de contas: " + pathMes);
                p2.setSpacingAfter(30);
                document.add(p2);
                Font font1 = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD);
                Font font2 = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);

                // Each file with errors gets a one-column header row holding its name, followed by
                // a two-column table of error type and message.
                for (Map.Entry<DescritorArquivo, XML.ListErro> h : mapErros.entrySet()) {
                    document.add(new Paragraph(" "));

                    PdfPTable tableA = new PdfPTable(1);
                    tableA.setTotalWidth(WIDTH);
                    tableA.setLockedWidth(true);

                    PdfPCell pdfPCell = new PdfPCell(new Paragraph(
                            "Arquivo: " + h.getKey().arquivo + ".xml", font1));
                    pdfPCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
                    tableA.addCell(pdfPCell);
                    document.add(tableA);

                    PdfPTable table = new PdfPTable(2);
                    table.setTotalWidth(WIDTH);
                    table.setLockedWidth(true);
                    // The 5:19 ratio over 520 points gives columns of about 108 and 412 points.
                    table.setWidths(new float[]{5, 19});
                    PdfPCell pdfPCell1 = new PdfPCell(new Paragraph("Tipo", font2));
                    pdfPCell1.setBackgroundColor(BaseColor.LIGHT_GRAY);
                    table.addCell(pdfPCell1);
                    PdfPCell pdfPCell2 = new PdfPCell(new Paragraph("Mensagem", font2));
                    pdfPCell2.setBackgroundColor(BaseColor.LIGHT_GRAY);
                    table.addCell(pdfPCell2);
                    XML.ListErro l = h.getValue();
                    for (XML.Erro i : l) {
                        PdfPCell cellTipo = new PdfPCell(new Paragraph(i.getTipoErro().toString(), font2));
                        table.addCell(cellTipo);
                        PdfPCell pdfPCell3 = new PdfPCell(new Paragraph(i.getMensagem(), font2));
                        table.addCell(pdfPCell3);
                    }
                    document.add(table);
                }
            }

            @Override
            public String getUnidadeGestora() {
                return cbUnidadeGestora.getSelectionModel().getSelectedItem().toString();
            }

            @Override
            public String getNomeArquivoPrestacaoContas() {
                return FileOperation.getNomeArquivoPC(getChaveSelecionada(),
                        getMesSelecionado(), tipoSistemaSelecionado);
            }
        };
        try {
            Desktop.getDesktop().open(new File(fileName));
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(MainViewController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The dialog title is always "Atenção". The titulo argument goes into the header, and
     * showAndWait blocks until the dialog is closed.
     */
    private void mensagemErro(String mensagem, String titulo) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setContentText(mensagem);
        alert.setTitle("Atenção");
        alert.setHeaderText(titulo);
        alert.showAndWait();
    }

    private void mensagem(String mensagem, String titulo) {
        Stage dialogStage = new Stage();
        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.setResizable(true);
        dialogStage.setMinWidth(50);
        dialogStage.setMinHeight(50);
        dialogStage.setMaxWidth(1000);
        dialogStage.setMaxHeight(1000);
        dialogStage.setResizable(true);
        dialogStage.setHeight(500);

        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setContentText(mensagem);
        alert.setTitle("Atenção");
        alert.setHeaderText(titulo);
        alert.showAndWait();
    }

    /**
     * Returns true only when the OK button was pressed.
     */
    private boolean pergunta(String mensagem, String titulo) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Atenção");
        alert.setHeaderText(titulo);
        alert.setContentText(mensagem);
        Optional<ButtonType> result = alert.showAndWait();
        return result.get() == ButtonType.OK;
    }

    /**
     * The combo box declared in FXML is removed and a new one is put in grid column 1, row 0, with
     * an action handler that runs handleUGAction. Each file in the bank folder is opened with
     * ChaveManager. Files that fail are skipped and their error text is added to erros, and all
     * collected errors are shown in one dialog at the end.
     */
    private void fillUGs() {
        StringBuilder erros = new StringBuilder();
        ((GridPane) cbUnidadeGestora.getParent()).getChildren().remove(cbUnidadeGestora);
        cbUnidadeGestora = new ComboBox();
        cbUnidadeGestora.setPrefWidth(cbMes.getPrefWidth());
        final MainViewController r = this;
        cbUnidadeGestora.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                r.handleUGAction(null);
            }
        });
        grid.add(cbUnidadeGestora, 1, 0);
        final File folder = new File(FileOperation.BANCO_FOLDER);
        // A bank folder that does not exist is created and left empty, so no key is selected and
        // initialize asks for a key file.
        if (!folder.exists()) {
            folder.mkdirs();
        } else {
            File[] listOfFiles = folder.listFiles();
            for (File fileEntry : listOfFiles) {
                if (fileEntry.isFile()) {
                    ChaveManager cm;
                    ChaveInst chave = null;
                    try {
                        cm = new ChaveManager(fileEntry.getAbsolutePath());
                    } catch (FileNotFoundException ex) {
                        erros.append("1-").append(ex.toString());
                        continue;
                    } catch (IOException ex) {
                        erros.append("Arquivo '").append(fileEntry).append("' não contém uma chave válida");
                        continue;
                    } catch (ClassNotFoundException ex) {
                        erros.append("3-").append(ex.toString());
                        continue;
                    } catch (ChaveInvalidaException ex) {
                        erros.append("4-").append(ex.toString());
                        continue;
                    }
                    try {
                        // Each decrypted key is wrapped in ChaveInst so the combo box shows "UG -
                        // name", and the key's folders are created for every system type.
                        chave = new ChaveInst(cm.descriptografa());
                        FileOperation.criarDiretoriosUG(chave.chave.getUg(), listaTiposSistemas);
                    } catch (UnsupportedEncodingException ex) {
                        erros.append("Codificação não suportada");
                    }
                    cbUnidadeGestora.getItems().add(chave);
                }
            }
            // Selecting the first entry changes the combo box value, which fires its action
            // handler and so the year check in handleUGAction.
            cbUnidadeGestora.getSelectionModel().selectFirst();
            if (erros.length() > 0) {
                mensagemErro(erros.toString(), "Ocorreram erros");
            }
        }
    }

    /**
     * The month list comes from FileOperation.MESES. getMesSelecionado turns the selected index
     * into a 1-based month.
     */
    private void fillMes() {
        cbMes.getItems().clear();
        cbMes.getItems().addAll(Arrays.asList(FileOperation.MESES));
        cbMes.getSelectionModel().selectFirst();
    }

    private void fillPCType() {
        cbTipoPC.getItems().clear();
        for (TipoSistema tipoSistema : listaTiposSistemas) {
            cbTipoPC.getItems().add(tipoSistema);
        }
        cbTipoPC.getSelectionModel().selectFirst();
    }

    /**
     * Validates one file against the selected month and the UG as an integer, and prints sums,
     * counts and timings to standard output. A valid file gets a link that shows its totals. An
     * invalid file sets temErro, records its errors in mapErros and gets a link that shows those
     * errors.
     */
    private HBox linha(final DescritorArquivo arqDescritor, TipoSistema tipoSistema) {

        final XML xml = new XML(arqDescritor, pastaImportacao(tipoSistema),
                FileOperation.pastaXSD());
        Timer.elapsed("Inicio");
        xml.validar(getMesSelecionado(), Integer.valueOf(getChaveSelecionada().getUg()));
        Timer.elapsed("Validagem");

        Timer.elapsed("Inicio");
        for (Map.Entry<DescritorArquivo.Atributo, BigDecimal> h : xml.getSoma().entrySet()) {
            System.out.println(h.getKey().descricao + ": " + h.getValue());
        }
        Timer.elapsed("Somagem");

        Timer.elapsed("Inicio");
        for (Map.Entry<DescritorArquivo.Atributo, Integer> h : xml.getConta().entrySet()) {
            System.out.println(h.getKey().descricao + ": " + h.getValue());
        }
        Timer.elapsed("Contagem");

        Hyperlink hyperlink;
        final XML.ListErro erros = xml.getErros();
        if (erros.isEmpty()) {
            hyperlink = new Hyperlink("Arquivo validado com sucesso");
            hyperlink.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    new Results().showTotais(xml);
                }
            });
        } else {
            temErro = true;
            hyperlink = new Hyperlink("Arquivo inválido");
            hyperlink.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    new Results().showErros(erros);
                }
            });
            mapErros.put(arqDescritor, erros);
        }
        return makeLine(arqDescritor.arquivo, hyperlink);
    }

    /**
     * Because the label grows to take all spare width, the result link sits at the right edge of
     * the row.
     */
    private HBox makeLine(String captionXML, Labeled newInfo) {

        final Label lbXML = new Label(captionXML);

        HBox h = new HBox(2);
        h.setSpacing(1);
        h.getChildren().add(lbXML);
        h.getChildren().add(newInfo);

        HBox.setHgrow(lbXML, Priority.ALWAYS);
        lbXML.setMaxWidth(Double.MAX_VALUE);

        return h;
    }

    private String pastaImportacao(TipoSistema tipoSistema) {
        return FileOperation.getPastaImportacao(getChaveSelecionada(), getMesSelecionado(), tipoSistema);
    }

    /**
     * Unwraps the ChaveInstalacao held by the selected ChaveInst entry.
     */
    private ChaveInstalacao getChaveSelecionada() {

        ChaveInst chave = (ChaveInst) cbUnidadeGestora.getSelectionModel().
                getSelectedItem();
        return chave.getMinhaChave();
    }

    private ChaveInstalacao getChave() {
        ChaveInst chave = (ChaveInst) cbUnidadeGestora.getSelectionModel().
                getSelectedItem();
        return chave.getMinhaChave();
    }

    /**
     * Rebuilds the status bar from the stored version and date, and clears the result rows. Both
     * action buttons are also disabled, so any change of selection means the files must be
     * validated again.
     */
    private void makeStatusBar() {
        Label versao = new Label("Versão: " + versaoAtualizacao);
        Label dtAtualizacao = new Label("Atualização: " + dataAtualizacao);

        HBox temp = new HBox();
        temp.setSpacing(statusBar.getSpacing());
        temp.setMinSize(316, Double.NEGATIVE_INFINITY);
        temp.getChildren().addAll(versao, dtAtualizacao);
        statusBar.getChildren().clear();
        statusBar.getChildren().addAll(temp);

        box.getChildren().clear();
        statusBotoes(false, false);
    }

    /**
     * Index 0 (the first month) gives 1, and index 11 gives 12.
     */
    private int getMesSelecionado() {
        return cbMes.getSelectionModel().getSelectedIndex() + 1;
    }

    /**
     * One XML path is built for each XSD name of the selected system, in the import folder. For
     * example, "Foo.xsd" becomes Foo.xml.
     */
    private File[] arquivos() {
        TipoSistema tipoSistemaSelecionado = (TipoSistema) cbTipoPC.getSelectionModel().
                getSelectedItem();
        String pasta = pastaImportacao(tipoSistemaSelecionado);
        String[] nomesArquivos = tipoSistemaSelecionado.getArquivosXSD();
        File[] retorno = new File[nomesArquivos.length];
        for (int i = 0; i <= nomesArquivos.length - 1; i++) {
            retorno[i] = new File(pasta + FileOperation.BARRA + nomesArquivos[i].replaceAll(".xsd", ".xml"));
        }
        return retorno;
    }

    /**
     * Button rules: when temRel is false, both buttons are disabled. When temRel is true and
     * temErro is false, only generation is enabled. When both are true, only the error report is
     * enabled.
     */
    private void statusBotoes(final boolean temRel, final boolean temErro) {
        Platform.runLater(() -> {
            btnGerarPC.setDisable(!temRel || temErro);
            btnRelErro.setDisable(!temRel || !temErro);
        });
    }

    private void girarBotao(final Control botao, final boolean b) {

        if (b) {
            botao.setDisable(false);
        }
        final Timeline timeline = new Timeline();
        timeline.setAutoReverse(true);
        Rotate r = new Rotate(0, 0, 0);
        r.setAxis(new Point3D(1, 0, 0));
        r.setPivotY(21);
        botao.getTransforms().add(r);
        EventHandler onFinished = new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                if (!b) {
                    botao.setDisable(true);
                }
            }
        };
        KeyValue kv = new KeyValue(r.angleProperty(), (b ? -90 : 90), Interpolator.EASE_BOTH);
        KeyFrame kf = new KeyFrame(Duration.millis(1000), onFinished, kv);
        timeline.getKeyFrames().add(kf);
        timeline.play();
    }

    /**
     * Returns false when the dialog is cancelled or the key is for a year other than ANO. Every
     * other outcome returns true, including the error paths. A key for the current year is copied
     * into the bank folder, and the combo box is then rebuilt.
     */
    private boolean chooseFile() {
        FileChooser fc = new FileChooser();
        fc.setTitle("Selecione uma chave de instalação");
        fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("Chave de Instalação", "*.dat"));
        File f = fc.showOpenDialog(BrameZo.getStage());
        if (f != null) {
            try {
                FileOperation.criarPastaBanco();
            } catch (IOException ex) {
                mensagemErro("Erro na criação da pasta Banco", ex.toString());
                return true;
            }
            try {
                ChaveManager cm = new ChaveManager(f.getAbsolutePath());
                ChaveInstalacao chaveInstalacao = cm.descriptografa();
                if (chaveInstalacao.getAno().equals(ANO)) {

                    try {
                        // copiarChave returning false is reported as the unit already being
                        // registered, and nothing is copied.
                        if (!FileOperation.copiarChave(f.getAbsolutePath())) {
                            mensagem("Esta unidade gestora já está cadastrada.\nO arquivo não foi copiado", "Atenção");
                        } else {
                            mensagem("Unidade Gestora instalada com sucesso", "Sucesso");
                        }
                        fillUGs();
                    } catch (IOException ex) {
                        mensagemErro(ex.toString(), "Não foi possível instalar a Unidade Gestora!");
                    }
                } else {
                    mensagemErro("Escolha um arquivo de chave de instalação para o exercício de " + ANO, "A chave de instalação não é válida para " + ANO + ".");
                    return false;
                }
            } catch (ChaveInvalidaException ex) {
                mensagemErro("Arquivo não contém uma chave válida", ex.toString());
            } catch (FileNotFoundException ex) {
                mensagemErro("Arquivo não disponível", ex.toString());
            } catch (IOException ex) {
                mensagemErro("Erro de leitura", ex.toString());
            } catch (ClassNotFoundException ex) {
                mensagemErro("Class não encontrada", ex.toString());
            }
            return true;
        }
        return false;
    }

    /**
     * Reads every value found at each compararCPF address in the selected system's XML files. It
     * returns true when no value was found, or when every value equals the first one. For example,
     * "1","1","2" returns false.
     */
    private boolean checarCPF(List<DescritorArquivo> descritor) {
        List<String> cpfs = new ArrayList<>();
        TipoSistema tipoSistemaSelecionado = (TipoSistema) cbTipoPC.getSelectionModel().
                getSelectedItem();
        for (DescritorArquivo arqDescritor : GerarCVD.descritoresXML()) {
            if (arqDescritor.idSistema.equals(tipoSistemaSelecionado.getId())) {
                for (DescritorArquivo.Atributo atributo : arqDescritor.compararCPF) {
                    String fileName = FileOperation.getPastaImportacao(getChaveSelecionada(), getMesSelecionado(),
                            tipoSistemaSelecionado) + FileOperation.BARRA + arqDescritor.arquivo + ".xml";

                    // The XmlTiny callback adds each matching element value to cpfs.
                    new XmlTiny(new File(fileName), atributo.endereco) {
                        @Override
                        public boolean onElement(String value) {
                            cpfs.add(value);
                            return true;
                        }
                    };
                }
            }
        }
        if (cpfs.isEmpty()) {
            return true;
        }
        boolean b = true;
        String s = null;
        for (String cpf : cpfs) {
            if (s == null) {
                s = cpf;
                continue;
            }
            b = b && cpf.equals(s);
        }
        return b;
    }

    /**
     * Reads the last file descriptor and returns year, version and update date at indices 0 to 2.
     * As a side effect it also sets the static ANO and VERSAO_SAGRES.
     */
    public static String[] lerDataDeAtualizacao() {
        String[] temp = new String[3];
        List<DescritorArquivo> descritor = GerarCVD.descritoresXML();
        temp[0] = descritor.get(descritor.size() - 1).ano;
        ANO = temp[0];
        temp[1] = descritor.get(descritor.size() - 1).versaoAtualizacao;
        temp[2] = descritor.get(descritor.size() - 1).dataAtualizacao;
        VERSAO_SAGRES = temp[1];
        return temp;
    }

    /**
     * Timing state lives in static fields shared by every caller, so a call with "Inicio" resets
     * the start for all of them.
     */
    public static class Timer {

        private static long tempoInicial, tempoFinal, diferenca;

        public static long elapsed(String msg) {
            if (msg.equals("Inicio")) {
                tempoInicial = System.currentTimeMillis();
                return 0;
            }
            tempoFinal = System.currentTimeMillis();
            // The elapsed milliseconds are printed as seconds, so 1500 ms prints as 1.5.
            System.out.println(msg + ": " + new BigDecimal(tempoFinal - tempoInicial).divide(new BigDecimal(1000)));
            return tempoFinal - tempoInicial;
        }
    }

    /**
     * Used as the combo box item. It holds the decrypted key, and toString supplies the text shown
     * in the list.
     */
    class ChaveInst extends ChaveInstalacao {

        private ChaveInstalacao chave;

        private ChaveInst(ChaveInstalacao chave) {
            this.chave = chave;
        }

        public ChaveInstalacao getMinhaChave() {
            return chave;
        }

        @Override
        public String toString() {
            return chave.getUg() + " - " + chave.getNomeUg();
        }
    }

}
