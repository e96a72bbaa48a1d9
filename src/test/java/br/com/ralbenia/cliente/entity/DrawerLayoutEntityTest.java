/*
 * Checks two static lookups of DrawerLayoutEntity keyed by menu id: the icon resource of a menu
 * entry and the analytics title of a service. It runs under Robolectric so that resources resolve.
 */
package br.com.ralbenia.cliente.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.ralbenia.cliente.R;

@RunWith(RobolectricTestRunner.class)
public class DrawerLayoutEntityTest {

    @Test
    public void iconeDeCadaServicoEZeroParaCabecalhosEDesconhecidos() {
        assertEquals(R.mipmap.ic_segunda_via_boleto, DrawerLayoutEntity.getIconeServicos(DrawerLayoutEntity.ID_BOLETOS_E_HISTORICO, 0));
        assertEquals(R.mipmap.ic_guia_medico, DrawerLayoutEntity.getIconeServicos(DrawerLayoutEntity.ID_TROCAR_PLANO, 0));
        assertEquals(R.drawable.ic_urgencia_emergencia, DrawerLayoutEntity.getIconeServicos(DrawerLayoutEntity.ID_URGENCIA_EMERGENCIA, 0));
        // Header entries, the exit entry and the unknown id 123456 all give 0, meaning no icon
        // resource, with the second argument held at 0.
        assertEquals(0, DrawerLayoutEntity.getIconeServicos(DrawerLayoutEntity.LOGIN, 0));
        assertEquals(0, DrawerLayoutEntity.getIconeServicos(DrawerLayoutEntity.ID_SAIR, 0));
        assertEquals(0, DrawerLayoutEntity.getIconeServicos(123456, 0));
    }

    @Test
    public void tituloAnalyticsDoServicoOuVazio() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.analytics_segunda_via_boleto),
                DrawerLayoutEntity.getTituloAnalytics(RuntimeEnvironment.getApplication(), DrawerLayoutEntity.ID_SEGUNDA_VIA_BOLETO));
        // An unknown id gives the empty string rather than null.
        assertEquals("", DrawerLayoutEntity.getTituloAnalytics(RuntimeEnvironment.getApplication(), 123456));
    }
}
