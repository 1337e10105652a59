package io.produtor.passeioprodutor.utils;

import android.widget.EditText;

import java.lang.ref.WeakReference;

public abstract class CpfCnpjUtil {

    /**
     * Shared by every call to mask: old holds the last unmasked text of the field last masked,
     * and isUpdating marks the call that follows this class's own setText. Because they are
     * static, only one masked field can be tracked at a time; another field starts afresh.
     */
    private static String old = "";
    private static boolean isUpdating;
    private static WeakReference<EditText> field = new WeakReference<>(null);


    /**
     * Remove todas as mascaras aplicadas a uma string no padrão CPF ou CNPJ
     *
     * @param parValor valor com pontos, traços e barras
     * @return valor sem pontos, traços e barras
     */
    public static String unmask(String parValor) {
        // Strips only dots, dashes, slashes and parentheses; spaces and letters stay. A null input
        // throws.
        parValor = parValor.replaceAll("[.]", "");
        parValor = parValor.replaceAll("[-]", "");
        parValor = parValor.replaceAll("[/]", "");
        parValor = parValor.replaceAll("[(]", "");
        parValor = parValor.replaceAll("[)]", "");
        return parValor;
    }


    public static void mask(String mask, CharSequence newValue, EditText editText) {
        String originalString = unmask(newValue.toString());
        String stringMask = "";
        if (field.get() != editText) {
            field = new WeakReference<>(editText);
            old = "";
        }
        // Skips the call caused by the setText below, only recording the value; otherwise each
        // setText would re-mask again.
        if (isUpdating) {
            old = originalString;
            isUpdating = false;
            return;
        }

        char[] maskChars = mask.toCharArray();

        int i = 0;

        for (char m : maskChars) {
            // Literal mask characters are inserted only while the text grows. On delete they are
            // left out, so the user can erase past them.
            if (m != '#' && originalString.length() > old.length()) {
                stringMask += m;
                continue;
            }
            try {
                stringMask += originalString.charAt(i);
            } catch (Exception e) {
                // Stops when the typed digits run out, so the mask is applied only up to the input
                // length.
                break;
            }
            i++;
        }

        isUpdating = true;
        editText.setText(stringMask);
        editText.setSelection(stringMask.length());
    }


    private static final int[] pesoCPF = {11, 10, 9, 8, 7, 6, 5, 4, 3, 2};

    private static final int[] pesoCNPJ = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

    /**
     * Calcula o dígito verificador de um CPF ou CNPJ
     *
     * @param str  dígitos já conhecidos
     * @param peso pesos aplicados a cada dígito
     * @return novo dígito verificador
     */
    private static int calcularDigito(String str, int[] peso) {
        int soma = 0;
        for (int indice = str.length() - 1, digito; indice >= 0; indice--) {
            digito = Integer.parseInt(str.substring(indice, indice + 1));
            // Weights are aligned to the right end: 9 digits use weights 10 to 2, and 10 digits
            // use 11 to 2.
            soma += digito * peso[peso.length - str.length() + indice];
        }
        // For example, a sum of 162 gives 162 % 11 = 8 and 11 - 8 = 3. Remainders 0 and 1 would
        // give 10 or 11, which map to 0.
        soma = 11 - soma % 11;
        return soma > 9 ? 0 : soma;
    }


    /**
     * Valida o CPF
     *
     * @param parStrCpf CPF a ser validado
     * @return Verdadeiro ou Falso dependendo se o CPF é válido ou não
     */
    public static boolean isValidCpf(String parStrCpf) {
        // Rejects eleven identical digits, because these would pass the digit check.
        if (parStrCpf == null || parStrCpf.equals("00000000000") || parStrCpf.equals("11111111111") ||
                parStrCpf.equals("22222222222") || parStrCpf.equals("33333333333") ||
                parStrCpf.equals("44444444444") || parStrCpf.equals("55555555555") ||
                parStrCpf.equals("66666666666") || parStrCpf.equals("77777777777") ||
                parStrCpf.equals("88888888888") || parStrCpf.equals("99999999999") ||
                (parStrCpf.length() != 11))
            return (false);

        // Simulação do CPF
        Integer digito1 = calcularDigito(parStrCpf.substring(0, 9), pesoCPF);
        Integer digito2 = calcularDigito(parStrCpf.substring(0, 9) + digito1, pesoCPF);

        // Verifica se aplicação do algoritmo bate ao CPF informado
        return parStrCpf.equals(parStrCpf.substring(0, 9) + digito1.toString() + digito2.toString());
    }

    /**
     * Valida o CNPJ
     *
     * @param parStrCnpj CNPJ a ser validado
     * @return Verdadeiro ou Falso dependendo se o CNPJ é válido
     */
    public static boolean isValidCnpj(String parStrCnpj) {
        // Unlike the CPF check, values with repeated digits are not rejected here.
        if (parStrCnpj == null || parStrCnpj.length() != 14) {
            return (false);
        }

        // Simulação do CNPJ
        Integer digito1 = calcularDigito(parStrCnpj.substring(0, 12), pesoCNPJ);
        Integer digito2 = calcularDigito(parStrCnpj.substring(0, 12) + digito1, pesoCNPJ);

        // Verifica se aplicação do algoritmo bate ao CNPJ informado
        return parStrCnpj.equals(parStrCnpj.substring(0, 12) + digito1.toString() + digito2.toString());
    }

    /**
     * Valida o CPF ou CNPJ
     *
     * @param parCpfCnpj - número de CPF ou CNPJ
     * @return Verdadeiro ou Falso dependendo se o CPF ou CNPJ é válido
     */
    public static boolean isValid(String parCpfCnpj) {

        // Masks are stripped first, so only the digit count chooses CPF (11) or CNPJ (14).
        String cpfOuCnpj = unmask(parCpfCnpj);
        // Spaces or letters that unmask leaves in place make the value invalid.
        if (!cpfOuCnpj.matches("[0-9]*"))
            return (false);
        switch (cpfOuCnpj.length()) {
            case 11:
                return (isValidCpf(cpfOuCnpj));
            case 14:
                return (isValidCnpj(cpfOuCnpj));
            default:
                return (false);
        }
    }

}
