/*
 * Stand-in for the ticket side of the app's backend: makes the QR text of a sold ticket, as the
 * buyer's ticket shows it, for tries and tests of EventDetailsActivity.validarIngresso. The
 * 235-char content is encrypted with the event's RSA private key (PKCS#1 v1.5) and Base64 encoded;
 * the app decrypts it with the event's public key.
 */
package standin.backend;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateKeySpec;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

public final class TicketQr {

    private static final String VERSION = "001";

    private TicketQr() {
    }

    /**
     * The QR text of a ticket in the data: media 0 for a camera scan, 1 for an NFC tag.
     * Throws IllegalArgumentException for a ticket that is not in the data.
     */
    public static String qrText(String idIngresso, int media) {
        String content = content(idIngresso, media);
        // The event id stands at 39-75 of the content.
        return encrypt(content.substring(39, 75), content);
    }

    /** The 235-char content of a ticket's QR text, before encryption. */
    public static String content(String idIngresso, int media) {
        String idEvento;
        String idUsuario;
        Instant inicio;
        ZoneId zone;
        synchronized (Store.class) {
            Store store = Store.get();
            JsonObject ingresso = Store.find(store.ingressos, "idIngresso", idIngresso);
            if (ingresso == null) {
                throw new IllegalArgumentException("Ingresso não encontrado: " + idIngresso);
            }
            idEvento = Store.text(ingresso, "idEvento");
            idUsuario = Store.text(ingresso, "idUsuario");
            JsonObject evento = Store.find(store.eventos, "idEvento", idEvento);
            JsonObject data = evento.getAsJsonArray("lsData").get(0).getAsJsonObject();
            inicio = Instant.parse(Store.text(data, "tsInicio"));
            zone = ZoneId.of(Store.text(evento, "txtTimezone"));
        }

        char[] servicos = new char[100];
        Arrays.fill(servicos, '0');
        // Expiration: one day after the event starts, in epoch seconds.
        String expiracao = String.format("%010d", inicio.getEpochSecond() + 24 * 60 * 60);
        String content = VERSION
                + idIngresso
                + idEvento
                + DateTimeFormatter.ofPattern("yyyyMMdd").withZone(zone).format(inicio)
                + idUsuario
                + String.format("%03d", media)
                + new String(servicos)
                + "000"
                + expiracao;
        if (content.length() != 235) {
            throw new IllegalArgumentException("QR content is " + content.length() + " chars, not 235");
        }
        return content;
    }

    /**
     * Any content encrypted with the event's private key (PKCS#1 v1.5), Base64 encoded as the app
     * reads it.
     */
    public static String encrypt(String idEvento, String content) {
        BigInteger n;
        BigInteger d;
        synchronized (Store.class) {
            Store store = Store.get();
            JsonObject evento = Store.find(store.eventos, "idEvento", idEvento);
            n = new BigInteger(Store.text(evento.getAsJsonObject("objChavePublica"), "n"));
            d = new BigInteger(Store.text(Store.find(store.chaves, "idEvento", idEvento), "d"));
        }
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(n, d));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.ISO_8859_1)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints the QR text of the ticket args[0], media args[1] (default 0). */
    public static void main(String[] args) {
        System.out.println(qrText(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0));
    }
}
