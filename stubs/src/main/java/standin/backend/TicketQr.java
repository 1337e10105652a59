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
        String idEvento;
        String idUsuario;
        Instant inicio;
        ZoneId zone;
        BigInteger n;
        BigInteger d;
        synchronized (Store.class) {
            Store store = Store.get();
            JsonObject ingresso = Store.find(store.ingressos, "idIngresso", idIngresso);
            if (ingresso == null) {
                throw new IllegalArgumentException("Ingresso não encontrado: " + idIngresso);
            }
            idEvento = Store.text(ingresso, "idEvento");
            idUsuario = Store.text(ingresso, "idUsuario");
            JsonObject evento = Store.find(store.eventos, "idEvento", idEvento);
            JsonObject chave = Store.find(store.chaves, "idEvento", idEvento);
            JsonObject data = evento.getAsJsonArray("lsData").get(0).getAsJsonObject();
            inicio = Instant.parse(Store.text(data, "tsInicio"));
            zone = ZoneId.of(Store.text(evento, "txtTimezone"));
            n = new BigInteger(Store.text(evento.getAsJsonObject("objChavePublica"), "n"));
            d = new BigInteger(Store.text(chave, "d"));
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
        byte[] encrypted = encrypt(content.getBytes(StandardCharsets.ISO_8859_1), n, d);
        return Base64.getEncoder().encodeToString(encrypted);
    }

    /** Prints the QR text of the ticket args[0], media args[1] (default 0). */
    public static void main(String[] args) {
        System.out.println(qrText(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0));
    }

    private static byte[] encrypt(byte[] data, BigInteger n, BigInteger d) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(n, d));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | RuntimeException e) {
            // A provider that refuses encryption with a private key: the same scheme by hand.
            return encryptPkcs1Type1(data, n, d);
        }
    }

    /** PKCS#1 v1.5 block type 1 (00 01 FF..FF 00 data), then data^d mod n, k bytes long. */
    private static byte[] encryptPkcs1Type1(byte[] data, BigInteger n, BigInteger d) {
        int k = (n.bitLength() + 7) / 8;
        if (data.length > k - 11) {
            throw new IllegalArgumentException("Data too long for the key");
        }
        byte[] block = new byte[k];
        block[1] = 1;
        Arrays.fill(block, 2, k - data.length - 1, (byte) 0xFF);
        System.arraycopy(data, 0, block, k - data.length, data.length);
        byte[] result = new BigInteger(1, block).modPow(d, n).toByteArray();
        byte[] out = new byte[k];
        int length = Math.min(result.length, k);
        System.arraycopy(result, result.length - length, out, k - length, length);
        return out;
    }
}
