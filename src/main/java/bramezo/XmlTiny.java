/*
 * Streams an XML file with StAX and hands the subclass the text of each element whose path from
 * the root equals the given address, all inside the constructor. A deque of local names tracks the
 * current path, and a non-null buffer marks that a matching element is open. onElement can return
 * false to stop reading early. Read or parse failures end the scan quietly, keeping only what was
 * already delivered.
 */
package bramezo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Percorre um arquivo XML e entrega a onElement o texto de cada elemento
 * no endereço dado (caminho a partir da raiz, como "EmpenhoseRP/Empenho/valor").
 */
public abstract class XmlTiny {

    public XmlTiny(File arquivo, String endereco) {
        // Try-with-resources closes the file stream on every exit, including the early return from
        // onElement.
        try (InputStream in = new FileInputStream(arquivo)) {
            XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(in);
            Deque<String> caminho = new ArrayDeque<>();
            StringBuilder texto = null;
            while (reader.hasNext()) {
                int evento = reader.next();
                if (evento == XMLStreamConstants.START_ELEMENT) {
                    // Local names ignore namespace prefixes, so prefixed and plain tags share the
                    // same path.
                    caminho.addLast(reader.getLocalName());
                    // Only the full path matches; "A/B/c" matches c inside B inside root A, not
                    // any c elsewhere.
                    if (String.join("/", caminho).equals(endereco)) {
                        texto = new StringBuilder();
                    }
                } else if (texto != null && (evento == XMLStreamConstants.CHARACTERS
                        || evento == XMLStreamConstants.CDATA)) {
                    // While a match is open, text from nested child elements is also appended,
                    // along with any whitespace.
                    texto.append(reader.getText());
                } else if (evento == XMLStreamConstants.END_ELEMENT) {
                    if (texto != null && String.join("/", caminho).equals(endereco)) {
                        // With a false result the scan stops here, and later matches in the file
                        // are never delivered.
                        if (!onElement(texto.toString())) {
                            return;
                        }
                        texto = null;
                    }
                    // Popping on every end tag keeps the path in step with the nesting depth.
                    caminho.removeLast();
                }
            }
        } catch (IOException | XMLStreamException ex) {
            // arquivo ausente ou ilegível: nada a entregar
        }
    }

    /**
     * Return true to continue to the next match, or false to stop.
     */
    public abstract boolean onElement(String value);
}
